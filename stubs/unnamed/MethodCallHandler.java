// Stand-in for the Flutter engine (a host program we do not have): what answers the method
// calls that Dart makes on one channel.
package unnamed;

public interface MethodCallHandler {
   void onMethodCall(MethodCall call, MethodResult result);
}
