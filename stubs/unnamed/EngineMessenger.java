// Stand-in for the Flutter engine (a host program we do not have): the messenger between Java and
// Dart. Keeps each channel's handler, records what Java invokes on Dart, and lets a caller
// playing Dart call a channel method and read the reply. Messages pass as objects, not bytes.
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class EngineMessenger implements Messenger {
   /** Channel name -> the handler of Dart's calls on it (registration order). */
   public final LinkedHashMap<String, MethodCallHandler> handlers = new LinkedHashMap<>();
   /** Every method Java invoked on Dart, oldest first. */
   public final ArrayList<Invocation> invoked = new ArrayList<>();

   /** One call from Java to Dart; a caller playing Dart may answer it through callback. */
   public static final class Invocation {
      public final String channel;
      public final String method;
      public final Object arguments;
      public final MethodResult callback;

      Invocation(String channel, String method, Object arguments, MethodResult callback) {
         this.channel = channel;
         this.method = method;
         this.arguments = arguments;
         this.callback = callback;
      }

      @Override
      public String toString() {
         return channel + " " + method + (arguments == null ? "" : " " + arguments);
      }
   }

   /** Dart's view of one reply: filled in when the handler answers (answered turns true). */
   public static final class Reply implements MethodResult {
      public boolean answered;
      public boolean notImplemented;
      public Object value;
      public String errorCode;
      public String errorMessage;
      public Object errorDetails;

      @Override
      public void success(Object result) {
         answered = true;
         value = result;
      }

      @Override
      public void error(String code, String message, Object details) {
         answered = true;
         errorCode = code;
         errorMessage = message;
         errorDetails = details;
      }

      @Override
      public void notImplemented() {
         answered = true;
         notImplemented = true;
      }

      @Override
      public String toString() {
         if (!answered) return "(no reply yet)";
         if (notImplemented) return "not implemented";
         if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
         return String.valueOf(value);
      }
   }

   @Override
   public void setHandler(String channel, MethodCallHandler handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   @Override
   public void invoke(String channel, String method, Object arguments, MethodResult callback) {
      // Only records the call, unlike Flutter's messenger: nothing reaches Dart, and the callback
      // gets no reply unless a caller playing Dart answers through the Invocation.
      invoked.add(new Invocation(channel, method, arguments, callback));
   }

   /**
    * Plays Dart: calls method on channel with arguments (a Map, or null) on this thread and
    * returns the reply. A handler that answers later (e.g. from a background executor posting to
    * the main looper) fills the Reply in then: wait for that work and idle the main looper
    * (shadowOf(getMainLooper()).idle()) before reading it. A channel without a handler answers
    * "not implemented", as Dart then sees a missing plugin.
    */
   public Reply call(String channel, String method, Object arguments) {
      Reply reply = new Reply();
      MethodCallHandler handler = handlers.get(channel);
      if (handler == null) {
         reply.notImplemented();
      } else {
         // A handler that throws here throws to the caller, whereas Flutter's channel catches it
         // and replies with an error.
         handler.onMethodCall(new MethodCall(method, arguments), reply);
      }
      return reply;
   }
}
