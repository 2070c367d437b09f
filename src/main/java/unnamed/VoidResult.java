/*
 * A singleton marker; the private constructor keeps INSTANCE its only value.
 */
package unnamed;

/** The value of a computation that succeeded with nothing to return. */
public final class VoidResult {
   public static final VoidResult INSTANCE = new VoidResult();

   private VoidResult() {
   }
}
