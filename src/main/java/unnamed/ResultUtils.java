/*
 * Pulls the exception out of a result value; anything that is not an ErrorResult counts as a
 * success.
 */
package unnamed;

public abstract class ResultUtils {
   /** The failure held by an {@link ErrorResult}, null for any other value. */
   public static Throwable errorOf(Object result) {
      return result instanceof ErrorResult ? ((ErrorResult) result).exception : null;
   }
}
