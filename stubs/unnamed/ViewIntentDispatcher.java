// Stand-in for the url launcher plugin's reply to a launch call (a library we do not have).
package unnamed;

/** Answers a launch call once the VIEW intent was started. */
public final class ViewIntentDispatcher {
   public void complete(MethodResult result, Object value) {
      result.success(value);
   }
}
