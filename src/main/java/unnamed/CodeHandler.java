/*
 * Serves one Dart channel chosen by a numeric code, answering only the single method that code
 * supports.
 */
package unnamed;

/**
 * A channel handler chosen by code; code 14 (the only one in this build) answers the deep_links
 * channel: takeLinks gives the ready URLs, taken out of the queue. Anything else is not
 * implemented.
 */
public final class CodeHandler implements MethodCallHandler {
   public final int code;

   public CodeHandler(int code) {
      this.code = code;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // The code is checked first, so any other code answers notImplemented for every method,
      // takeLinks included.
      if (code == 14 && "takeLinks".equals(call.method)) {
         result.success(IntakeRegistry.take(IntakeType.LINK));
      } else {
         result.notImplemented();
      }
   }
}
