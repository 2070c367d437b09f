// Stand-in for the Flutter engine (a host program we do not have): the messenger between Java
// and Dart that the channels share.
package unnamed;

public interface Messenger {
   /** Sets the handler of Dart's calls on a channel; null removes it. */
   void setHandler(String channel, MethodCallHandler handler);

   /** Calls a method on Dart's side of a channel; the callback, when given, gets Dart's reply. */
   void invoke(String channel, String method, Object arguments, MethodResult callback);
}
