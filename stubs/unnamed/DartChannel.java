// Stand-in for the Flutter engine (a host program we do not have): a named method channel
// between Java and Dart over one messenger.
package unnamed;

public final class DartChannel {
   public final Messenger messenger;
   public final String name;

   public DartChannel(Messenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   /** Sets who answers Dart's calls on this channel; null removes it. */
   public void setHandler(MethodCallHandler handler) {
      messenger.setHandler(name, handler);
   }

   /** Calls a method on Dart's side; callback (may be null) gets Dart's reply. */
   public void invoke(String method, Object arguments, MethodResult callback) {
      // Passes the arguments unencoded; Flutter's MethodChannel encodes them with its codec first.
      messenger.invoke(name, method, arguments, callback);
   }
}
