/*
 * Closing helper for error paths, where a body has already thrown and closing must not hide that
 * first failure.
 */
package unnamed;

import java.io.Closeable;

public abstract class Closeables {
   /** Closes after {@code cause} was thrown; a failure to close is kept as suppressed on it. */
   public static void closeFinally(Closeable closeable, Throwable cause) {
      try {
         closeable.close();
      } catch (Throwable closeError) {
         cause.addSuppressed(closeError);
      }
   }
}
