// Stand-in for the Flutter engine (a host program we do not have): the reply to one method
// call on a channel.
package unnamed;

public interface MethodResult {
   void success(Object result);

   void error(String code, String message, Object details);

   void notImplemented();
}
