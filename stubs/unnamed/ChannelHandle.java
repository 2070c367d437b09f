// Stand-in for the Flutter engine's named channels and the webview plugin's generated reply glue (code we do not have).
package unnamed;

import java.util.List;

/** One named channel over a messenger: method calls, or plain messages as the generated APIs send. */
final class ChannelHandle {
   final Messenger messenger;
   final String name;

   // The stand-in messenger carries objects as they are, so the codec is not applied; the task
   // queue and the last int only matter to the real engine.
   ChannelHandle(Messenger messenger, String name, Object codec, Object taskQueue, int kind) {
      this.messenger = messenger;
      this.name = name;
   }

   /** Sends a message (the argument list); a message channel has no method name. */
   void send(List args, MethodResult reply) {
      messenger.invoke(name, null, args, reply);
   }

   void invoke(String method, Object args, MethodResult callback) {
      messenger.invoke(name, method, args, callback);
   }
}

/** Where a reply ends up: the pending result it answers, or none when the caller ignores it. */
final class ResultHolder {
   MethodResult result;

   // kind numbers the caller's callback; they all keep the reply the same way.
   ResultHolder(int kind) {
   }
}

/** Passes Dart's reply to a message on to its holder's result, when it has one. */
final class ReplyCallback implements MethodResult {
   final ResultHolder holder;

   ReplyCallback(int kind, ResultHolder holder) {
      this.holder = holder;
   }

   @Override
   public void success(Object reply) {
      if (holder.result != null) {
         holder.result.success(reply);
      }
   }

   @Override
   public void error(String code, String message, Object details) {
      if (holder.result != null) {
         holder.result.error(code, message, details);
      }
   }

   @Override
   public void notImplemented() {
      if (holder.result != null) {
         holder.result.notImplemented();
      }
   }
}

/** An error for Dart: a code, a message and details. */
final class ChannelError extends RuntimeException {
   final String code;
   final Object details;

   ChannelError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
   }
}
