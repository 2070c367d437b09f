// Stand-in for the contacts plugin's call dispatcher, activity requests and change tracker (a library we do not have).
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

/** Handles method calls (its caller runs them off the main thread); failures go back on handler. */
final class ResultDispatcher {
   final Handler handler;
   final MethodCallHandler calls;
   final String securityCode;

   ResultDispatcher(Handler handler, MethodCallHandler calls, String securityCode) {
      this.handler = handler;
      this.calls = calls;
      this.securityCode = securityCode;
   }

   void dispatch(MethodCall call, MethodResult result) {
      calls.onMethodCall(call, result);
   }

   /** The error code for a call refused by a missing permission. */
   String securityErrorCode() {
      return securityCode;
   }
}

/** A request whose answer comes back through onActivityResult under requestCode. */
final class ActivityRequest {
   final int requestCode;

   ActivityRequest(int requestCode) {
      this.requestCode = requestCode;
   }
}

/** A permission request whose answer comes back under requestCode. */
final class PermissionRequest {
   final int requestCode;

   PermissionRequest(int requestCode) {
      this.requestCode = requestCode;
   }
}

final class Payload {
   final Object value;

   Payload(Object value) {
      this.value = value;
   }
}

/** Gives the current values it watches, key to version. */
interface SnapshotProvider {
   Map values();
}

interface Listener {
   void onChange(String eventName);
}

/** Watches a provider's values and reports what changed since the last look. */
final class Tracker {
   final Supplier provider;
   final ResultCallback changes;
   // Null while nobody listens; events are then dropped.
   Listener listener;
   // The values of the last look; the next look compares against them.
   Map lastValues;

   Tracker(Supplier provider, ResultCallback changes) {
      this.provider = provider;
      this.changes = changes;
   }
}

/** Hands a tracker's change list to its callback. */
final class Emitter {
   final Tracker tracker;

   // kind numbers the caller's lambda; there is one.
   Emitter(int kind, Tracker tracker) {
      this.tracker = tracker;
   }

   void emit(ChangeList changes) {
      tracker.changes.onResult(changes);
   }
}

enum ChangeType {
   ADDED, UPDATED, REMOVED
}

final class Change {
   final ChangeType type;
   final String key;

   Change(ChangeType type, String key) {
      this.type = type;
      this.key = key;
   }
}

final class ChangeList extends ArrayList<Change> {
   ChangeList() {
   }

   ChangeList(ChangeList changes) {
      super(changes);
   }
}

