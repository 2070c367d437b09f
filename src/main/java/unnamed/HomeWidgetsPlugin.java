/*
 * Binds the home-widgets channel to the widget executor. The constructor registers the handler and
 * publishes itself in the static instance, so providers and receivers can reach Dart. Each
 * incoming call becomes a DeferredTask whose answer is posted back through the main-looper
 * handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The home-widgets bridge on invoice_ninja/home_widgets. Calls from Dart run on the widget
 * executor (DeferredTask kind 3) and are answered on the main thread (ResultReply kind 8).
 */
public final class HomeWidgetsPlugin implements MethodCallHandler {
   /** What DeferredTask hands back for a method the bridge does not know; sent as "not implemented". */
   public static final Object NOT_IMPLEMENTED = new Object();

   /** The attached plugin, so widget providers and receivers can tell Dart; null when detached. */
   public static HomeWidgetsPlugin instance;

   public final DartChannel channel;
   public final Handler handler;
   public final Context context;

   public HomeWidgetsPlugin(Activity activity, Messenger messenger) {
      // The application context outlives the activity, so background work holds no activity alive.
      this.context = activity.getApplicationContext();
      // Bound to the main looper, so replies and Dart invocations run on the platform thread.
      this.handler = new Handler(Looper.getMainLooper());
      this.channel = new DartChannel(messenger, "invoice_ninja/home_widgets");
      channel.setHandler(this);
      // Set last, once the channel handler is in place; a later plugin replaces an earlier one.
      instance = this;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // File and widget work stays off the main thread, queued behind any redraw.
      WidgetUpdater.executor.execute(new DeferredTask(this, call, result, 3));
   }
}
