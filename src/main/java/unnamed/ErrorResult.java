/*
 * Wraps a thrown exception so it can travel where a normal value is expected.
 */
package unnamed;

/** Marks a failed computation in place of its value; see {@link ResultUtils#errorOf}. */
public final class ErrorResult {
   public final Throwable exception;

   public ErrorResult(Throwable exception) {
      this.exception = exception;
   }
}
