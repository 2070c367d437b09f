/*
 * Runs one deferred action chosen by kind, casting receiver and argument to the types that case
 * expects, so a mismatched pair fails with ClassCastException at run time. Most cases deliver a
 * value or an error to a callback or method result. Other cases diff value snapshots, read a print
 * job's state, copy shared files, start a contact picker or report the keyboard opening. Anything
 * thrown, checked or not, leaves run unchanged through sneakyThrow.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.rentatix.admin.ShareReceiverActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultReply implements Runnable {
   public final int kind;
   public final Object receiver;
   public final Object argument;

   public ResultReply(int kind, Object receiver, Object argument) {
      this.kind = kind;
      this.receiver = receiver;
      this.argument = argument;
   }

   @Override
   public final void run() {
      try {
         switch (this.kind) {
            // Unwraps the payload and passes only its value to the callback.
            case 0:
               ((ResultCallback) this.receiver).onResult(((Payload) this.argument).value);
               break;
            case 1:
               ((Sink) this.receiver).accept(this.argument);
               break;
            // Wraps the request in a Task bound to this session and queues it on the session's
            // executor instead of running it here.
            case 2: {
               var session = (Session) this.receiver;
               session.executor.execute(new Task((Request) this.argument, session));
               break;
            }
            case 3: {
               var updater = (Updater) this.receiver;
               updater.target.onUpdate((ArrayList) this.argument);
               break;
            }
            case 4: {
               FileCallback callback = (FileCallback) this.receiver;
               String path = ((Uri) this.argument).getPath();
               callback.success(path);
               break;
            }
            // The IOException's message becomes the error details, under a fixed error text.
            case 5: {
               FileCallback callback = (FileCallback) this.receiver;
               callback.error("Error while saving file", ((IOException) this.argument).getMessage());
               break;
            }
            case 6: {
               MethodResult result = (MethodResult) this.receiver;
               // Sends a new byte array holding everything written to the stream so far.
               result.success(((ByteArrayOutputStream) this.argument).toByteArray());
               break;
            }
            case 7: {
               ResultHolder holder = (ResultHolder) this.receiver;
               holder.result.success(this.argument);
               break;
            }
            // Here receiver holds the outcome and argument holds the MethodResult, the reverse of
            // the other cases. An outcome that errorOf recognises is reported as a home_widgets
            // error carrying the throwable's message.
            case 8: {
               var value = this.receiver;
               var result = (MethodResult) this.argument;

               var error = ResultUtils.errorOf(value);
               if (error == null) {
                  // NOT_IMPLEMENTED marks a method the bridge does not know and is sent through
                  // notImplemented instead of success.
                  if (value == HomeWidgetsPlugin.NOT_IMPLEMENTED) {
                     result.notImplemented();
                  } else {
                     result.success(value);
                  }
               } else {
                  result.error("home_widgets", error.getMessage(), null);
               }
               break;
            }
            // Forwards a channel message over postMessage. The owner must be registered in the
            // instance manager; otherwise the reply receives a missing-instance-error and nothing
            // is sent.
            case 9: {
               var owner = (ChannelOwner) this.receiver;
               var message = (String) this.argument;
               var api = owner.api;

               var reply = new ResultHolder(9);

               // Calling getClass() on message and context acts as a null check: a null value
               // throws NullPointerException here, before any work starts.
               message.getClass();
               var context = api.context;
               context.getClass();

               if (!context.instanceManager.containsInstance(owner)) {
                  new ReplyCallback(21, reply).error("missing-instance-error", "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", "");
                  break;
               }

               // Builds a channel on the context's messenger and codec and sends the owner and
               // message as a two-item list. The answer reaches the same reply holder through a
               // ReplyCallback.
               var messageChannel = new ChannelHandle(context.messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", context.codec(), null, 1);
               messageChannel.send(Arguments.listOf(owner, message), new ReplyCallback(21, reply));
               break;
            }
            // Diffs the provider's current values against the previous map, emits the changes if
            // there are any, and stores the current map. Example: previous {a=1, b=2} and current
            // {b=3, c=0} give UPDATED b and ADDED c from the first loop, then REMOVED a.
            case 10: {
               var tracker = (Tracker) this.receiver;
               var previous = (Map) this.argument;

               SnapshotProvider provider = (SnapshotProvider) tracker.provider.get();
               Emitter emitter = new Emitter(1, tracker);
               Map current = provider.values();
               ChangeList changeList = ChangeLists.create();

               for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
                  String key = (String) entry.getKey();
                  // Current values may be any Number and are compared by their int value, so a
                  // Long 2 matches a stored Integer 2.
                  int currentValue = ((Number) entry.getValue()).intValue();
                  if (!previous.containsKey(key)) {
                     changeList.add(new Change(ChangeType.ADDED, key));
                  } else {
                     Integer previousValue = (Integer) previous.get(key);
                     // A key stored with a null previous value always counts as updated. Otherwise
                     // the Integer unboxes and compares numerically, not by identity.
                     if (previousValue == null || previousValue != currentValue) {
                        changeList.add(new Change(ChangeType.UPDATED, key));
                     }
                  }
               }

               for (Object key : previous.keySet()) {
                  if (!current.containsKey((String) key)) {
                     changeList.add(new Change(ChangeType.REMOVED, (String) key));
                  }
               }

               var changes = ChangeLists.copyOf(changeList);

               ChangeList nonEmpty;
               // An empty diff emits nothing, but lastValues is still replaced below.
               if (changes.isEmpty()) {
                  nonEmpty = null;
               } else {
                  nonEmpty = changes;
               }

               if (nonEmpty != null) {
                  emitter.emit(nonEmpty);
               }

               // Stored even when nothing changed, so the next run diffs against this snapshot.
               tracker.lastValues = current;
               break;
            }
            // Passes the event name to the listener when one is set; with no listener the event is
            // dropped.
            case 11: {
               Tracker tracker = (Tracker) this.receiver;
               String eventName = (String) this.argument;
               Listener listener = tracker.listener;
               if (listener != null) {
                  listener.onChange(eventName);
               }
               break;
            }
            // An OutOfMemoryError raised while success handles the data is turned into an
            // out_of_memory error instead of escaping.
            case 12: {
               MethodResult result = ((ResultHolder) this.receiver).result;

               try {
                  result.success(this.argument);
               } catch (OutOfMemoryError e) {
                  result.error("out_of_memory", "Selected files are too large to load into memory.", null);
               }
               break;
            }
            case 13: {
               PrintRequest printRequest = (PrintRequest) this.receiver;
               boolean[] completed = (boolean[]) this.argument;
               PrintHandler handler = printRequest.handler;
               PrintJob printJob = printRequest.printJob;

               // These are PrintJobInfo states: 5 completed, 6 failed, 7 canceled. A missing job
               // counts as failed. Any other state leaves completed[0] and the handler untouched.
               int state = printJob != null ? printJob.getInfo().getState() : PrintJobInfo.STATE_FAILED;
               if (state == PrintJobInfo.STATE_COMPLETED) {
                  handler.complete(printRequest, true, null);
                  completed[0] = false;
               } else if (state == PrintJobInfo.STATE_CANCELED) {
                  // Cancellation counts as unsuccessful but carries no error message, unlike a
                  // failed job.
                  handler.complete(printRequest, false, null);
                  completed[0] = false;
               } else if (state == PrintJobInfo.STATE_FAILED) {
                  handler.complete(printRequest, false, "Unable to print");
                  completed[0] = false;
               }
               break;
            }
            // Reports an exception raised during printing. Success is true only if a print job
            // exists and has already completed, and the exception's message becomes the error
            // text.
            case 14: {
               PrintRequest printRequest = (PrintRequest) this.receiver;
               Exception exception = (Exception) this.argument;
               PrintJob printJob = printRequest.printJob;
               printRequest.handler.complete(printRequest, printJob != null && printJob.isCompleted(), exception.getMessage());
               break;
            }
            case 15: {
               TypefaceListener listener = (TypefaceListener) this.receiver;
               Typeface typeface = (Typeface) this.argument;
               listener.onFontLoaded(typeface);
               break;
            }
            // Copies the shared URIs into a new random subfolder of shared_intake, collecting one
            // entry per URI in order.
            case 16: {
               ShareReceiverActivity activity = (ShareReceiverActivity) this.receiver;
               List uris = (List) this.argument;

               File inDir = new File(new File(activity.getFilesDir(), "shared_intake"), UUID.randomUUID().toString());
               JSONArray results = new JSONArray();

               try {
                  int count = 0;

                  for (Object uri : (Iterable) uris) {
                     int index = count++;
                     // A cancelled activity stops the loop at once; the finally block below still
                     // posts whatever results were gathered.
                     if (activity.cancelled) {
                        return;
                     }

                     Object entry;
                     try {
                        entry = activity.resolveSharedFile((Uri) uri, index, inDir);
                     } catch (Throwable t) {
                        entry = new ErrorResult(t);
                     }

                     // Both thrown errors and error results returned by resolveSharedFile are
                     // replaced by a placeholder entry.
                     if (ResultUtils.errorOf(entry) != null) {
                        // count has already been incremented, so the name is 1-based: a failed third
                        // item becomes shared_3.
                        entry = new JSONObject().put("name", "shared_" + count).put("issue", "unreadable");
                     }

                     results.put(entry);
                  }
               } finally {
                  // Runs on every exit from the loop, including cancellation and an exception from
                  // building an entry, and hands the folder and the results to the UI thread.
                  activity.runOnUiThread(new DeferredTask(activity, inDir, results, 7));
               }
               break;
            }
            // Starts the system contact picker; the request code lets the activity match the
            // result that comes back.
            case 17: {
               Activity activity = (Activity) this.receiver;
               RequestCode code = (RequestCode) this.argument;
               Intent intent = new Intent(Intent.ACTION_PICK);
               intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
               activity.startActivityForResult(intent, code.requestCode);
               break;
            }
            // Any other kind handles the keyboard opening. It logs when enabled, records the IME
            // bottom inset and the status-bar top inset scaled by density, marks the state Open
            // and sends keyboardOpened with the state map.
            default: {
               Keyboard keyboard = (Keyboard) this.receiver;
               KeyboardState keyboardState = (KeyboardState) this.argument;

               boolean enabled = SuperKeyboard.enabled;
               if (enabled) {
                  // The log line goes through the channel when one is set, and to the platform log
                  // otherwise.
                  ChannelHandle channel = SuperKeyboard.channel;
                  if (channel == null) {
                     Log.i("super_keyboard", "Sending new keyboard state: open");
                  } else {
                     channel.invoke("log", MapUtils.mapOf(new StringPair("level", "i"), new StringPair("message", "Sending new keyboard state: open")), null);
                  }
               }

               View decorView = keyboard.activity.getWindow().getDecorView();
               InsetsSnapshot insets = InsetsReader.rootInsets(decorView);
               // Without root insets, the previous inset values are kept and only the status
               // changes.
               if (insets != null) {
                  InsetsImpl impl = insets.impl;
                  // Pixel insets are divided by density: an IME inset of 840 px at density 3 gives
                  // 280.
                  keyboardState.bottomInset = impl.getInsets(WindowInsets.Type.ime()).bottom / keyboardState.density;
                  keyboardState.topInset = impl.getInsets(WindowInsets.Type.statusBars()).top / keyboardState.density;
               }

               keyboardState.status = KeyboardStatus.Open;
               var stateChannel = keyboardState.channel;
               // A channel that was never set throws through throwUninitialized after status and
               // insets were already updated; the throw null after it is never reached.
               if (stateChannel == null) {
                  Checks.throwUninitialized("channel");
                  throw null;
               }

               stateChannel.invoke("keyboardOpened", keyboardState.toMap(), null);
            }
         }
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so this throw only gives the compiler a statement that ends
         // the path.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions (such as JSON errors) without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and does nothing at run time, so the original throwable is
      // thrown as is.
      throw (T) thrown;
   }
}
