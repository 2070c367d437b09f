// Stand-in for the url launcher, file picker/saver and settings plugins' request and reply types (libraries we do not have).
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** A pending reply to Dart that a plugin answers later. */
interface PendingResult {
   void success(Object value);

   void error(String code, String message, Object details);
}

/** Starts activities for Dart and answers the call once started. */
final class ActivityLauncher {
   final Activity activity;

   ActivityLauncher(Activity activity) {
      this.activity = activity;
   }

   void reply(MethodResult result, Object value) {
      result.success(value);
   }
}

/** A pending call's result, answered from another thread. */
final class ResultWrapper {
   final MethodResult result;

   ResultWrapper(MethodResult result) {
      this.result = result;
   }
}

/** A request known by its request code, and the data saved for it by key. */
final class RequestCode {
   final int requestCode;
   final Map<String, byte[]> saved = new HashMap<>();

   RequestCode(int requestCode) {
      this.requestCode = requestCode;
   }

   void put(String key, byte[] data) {
      saved.put(key, data);
   }

   /** Answers with the key when its data was saved, with an error otherwise. */
   void respond(PendingResult pending, String key) {
      if (saved.containsKey(key)) {
         pending.success(key);
      } else {
         pending.error("not_saved", "Nothing saved under " + key, null);
      }
   }
}

/** Told where a file was saved, or why it was not. */
interface FileCallback {
   void success(String path);

   void error(String message, String details);
}

interface Sink {
   void accept(Object value);
}

/** A request that a session handles on its executor. */
final class Request {
}

abstract class Session {
   final Executor executor;

   Session(Executor executor) {
      this.executor = executor;
   }

   abstract void handle(Request request);
}

/** Runs one request on its session. */
final class Task implements Runnable {
   final Request request;
   final Session session;

   Task(Request request, Session session) {
      this.request = request;
      this.session = session;
   }

   @Override
   public void run() {
      session.handle(request);
   }
}

interface UpdateTarget {
   void onUpdate(ArrayList values);
}

/** Passes updated values to its target. */
final class Updater {
   final UpdateTarget target;

   Updater(UpdateTarget target) {
      this.target = target;
   }
}

/** Told when a requested font has loaded. */
interface TypefaceListener {
   void onFontLoaded(Typeface typeface);
}
