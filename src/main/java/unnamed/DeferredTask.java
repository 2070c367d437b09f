/*
 * Holds one queued action and runs it later, usually on a background or UI thread. Before run,
 * `kind` must already match the operand types, because each branch casts `receiver`, `argument`
 * and `callback` without checks. Several branches do plugin work off the calling thread and then
 * post the reply to a handler. The method-call branch always ends by posting a result. The widget
 * and broadcast branches release their sink or pending broadcast in a finally block.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.rentatix.admin.ShareReceiverActivity;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable carrying one of several deferred actions; {@code kind} selects the action and
 * {@code receiver}, {@code argument} and {@code callback} hold its operands.
 */
public final class DeferredTask implements Runnable {
    /**
     * Branch-specific operand: a method call, view, set of widget kinds, intent, URI, file, web
     * view or JSON command.
     */
    public final Object argument;
    /**
     * Completion target for the branch: a method result, sink, request holder, pending broadcast
     * or web request.
     */
    public final Object callback;
    /**
     * Object the branch acts on, such as a dispatcher, plugin, activity, context or web view
     * client.
     */
    public final Object receiver;
    /**
     * Values 0 to 12 select a branch; any other value, including negatives, runs the
     * broadcast-command branch.
     */
    public final int kind;

    /**
     * No check ties `kind` to the operand types, so a mismatch shows up as a ClassCastException
     * only when run executes.
     */
    public DeferredTask(Object receiver, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Throwable error;
        // Stays null in branches that set nothing. In branch 3, null is what gets posted as the
        // success value for commands such as deleteCommand.
        Object result = null;
        MethodCall methodCall;
        switch (this.kind) {
            case 0:
                ResultDispatcher resultDispatcher = (ResultDispatcher) this.receiver;
                methodCall = (MethodCall) this.argument;
                MethodResult methodResult = (MethodResult) this.callback;
                try {
                    resultDispatcher.dispatch(methodCall, methodResult);
                    // A normal return becomes the shared void marker, so errorOf below returns
                    // null and nothing more is posted.
                    result = VoidResult.INSTANCE;
                } catch (Throwable e) {
                    result = new ErrorResult(e);
                }
                // errorOf pulls the Throwable out of an ErrorResult. The error reply is then
                // posted to the dispatcher's handler, not sent from this thread.
                error = ResultUtils.errorOf(result);
                if (error != null) {
                    Log.w("FlutterContacts", "Failed to handle " + methodCall.method, error);
                    resultDispatcher.handler.post(new DispatchTask(methodResult, error, resultDispatcher, methodCall, 0));
                    break;
                }
                break;
            case 1:
                ViewGroup viewGroup = (ViewGroup) this.receiver;
                View view = (View) this.argument;
                ViewTransitionTask viewTransitionTask = (ViewTransitionTask) this.callback;
                // The transition must end before the manager is told, so the view is detached
                // before the task is released.
                viewGroup.endViewTransition(view);
                viewTransitionTask.owner.manager.end(viewTransitionTask);
                break;
            case 2:
                Context redrawContext = (Context) this.receiver;
                Set kinds = (Set) this.argument;
                ResultSink resultSink = (ResultSink) this.callback;
                // The break inside try still runs the finally block, so the sink completes after a
                // successful redraw, a logged failure, or both.
                try {
                    WidgetUpdater.updateWidgets(redrawContext, kinds);
                    break;
                } catch (Throwable e) {
                    Log.w("HomeWidgets", "Widget redraw failed", e);
                    break;
                } finally {
                    resultSink.complete();
                }
            case 3:
                HomeWidgetsPlugin plugin = (HomeWidgetsPlugin) this.receiver;
                Context pluginContext = plugin.context;
                MethodCall pluginCall = (MethodCall) this.argument;
                MethodResult pluginResult = (MethodResult) this.callback;
                // Any Throwable from the chosen command, including the missing-json
                // IllegalStateException, becomes an ErrorResult. The posted reply then carries an
                // error instead of escaping run.
                try {
                    String methodName = pluginCall.method;
                    if (methodName != null) {
                        String widgetKind;
                        // Branches on the name's hash and then confirms it with equals, so a name
                        // that only shares a hash falls through to NOT_IMPLEMENTED.
                        switch (methodName.hashCode()) {
                            case -330682210:
                                if (methodName.equals("deleteAllCommands")) {
                                    File filesDir = pluginContext.getNoBackupFilesDir();
                                    // listFiles returns null when the commands directory is
                                    // absent, and then nothing is deleted. Failures of single
                                    // deletes are ignored, and the reply is a null success.
                                    File[] commandFiles = new File(new File(filesDir, "home_widgets"), "commands").listFiles();
                                    if (commandFiles != null) {
                                        for (File commandFile : commandFiles) {
                                            commandFile.delete();
                                        }
                                    }
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            case 110997:
                                if (methodName.equals("pin")) {
                                    String kindArgument = (String) pluginCall.argument("kind");
                                    if (kindArgument == null) {
                                        // A missing kind becomes the empty string, which then goes
                                        // to providerClassForKind like any other unknown kind.
                                        widgetKind = "";
                                    } else {
                                        widgetKind = kindArgument;
                                    }
                                    Class providerClass = WidgetUpdater.providerClassForKind(widgetKind);
                                    boolean pinned = false;
                                    // The reply is false unless a provider exists, the launcher
                                    // supports pin requests, and it accepts this request. True
                                    // only means the request was issued.
                                    if (providerClass != null) {
                                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(pluginContext);
                                        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                                            if (appWidgetManager.requestPinAppWidget(new ComponentName(pluginContext, providerClass), null, null)) {
                                                pinned = true;
                                            }
                                        }
                                    }
                                    result = pinned;
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            case 29046650:
                                if (methodName.equals("installed")) {
                                    // Returns whatever WidgetUpdater builds from the current
                                    // widget state, passed through unchanged as the reply.
                                    result = WidgetUpdater.buildWidgetState(pluginContext);
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            case 113399775:
                                if (methodName.equals("write")) {
                                    String json = (String) pluginCall.argument("json");
                                    if (json == null) {
                                        throw new IllegalStateException("no json");
                                    }
                                    // The JSON is stored before the redraw, so widgets reloaded
                                    // here see the new commands.
                                    CommandStore.INSTANCE.write(pluginContext, json);
                                    List reload = (List) pluginCall.argument("reload");
                                    // The reload list is copied into an insertion-ordered set,
                                    // which drops duplicates. For example, ["timer","timer"]
                                    // becomes {timer}, and a missing list is passed as null.
                                    WidgetUpdater.updateWidgets(pluginContext, reload != null ? new LinkedHashSet(reload) : null);
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            case 745622304:
                                if (methodName.equals("deleteCommand")) {
                                    String fileId = (String) pluginCall.argument("fileId");
                                    if (fileId == null) {
                                        fileId = "";
                                    }
                                    // An id that does not fully match the store's pattern is
                                    // ignored without error. Either way the reply is a null
                                    // success.
                                    if (CommandStore.fileIdHolder.pattern.matcher(fileId).matches()) {
                                        File filesDir2 = pluginContext.getNoBackupFilesDir();
                                        // The target path is
                                        // noBackupFilesDir/home_widgets/commands/<fileId>, the
                                        // same folder deleteAllCommands clears.
                                        new File(new File(new File(filesDir2, "home_widgets"), "commands"), fileId).delete();
                                        break;
                                    }
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            case 1623796783:
                                if (methodName.equals("takeCommands")) {
                                    // Returns what CommandStore.takeCommands reports for this
                                    // context.
                                    result = CommandStore.takeCommands(pluginContext);
                                    break;
                                }
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                            default:
                                result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                                break;
                        }
                    } else {
                        // A call with a null method name gets the same not-implemented reply as an
                        // unknown name.
                        result = HomeWidgetsPlugin.NOT_IMPLEMENTED;
                    }
                } catch (Throwable e) {
                    result = new ErrorResult(e);
                }
                // Each path through this branch reaches this post: a success value,
                // NOT_IMPLEMENTED or an ErrorResult is handed to the plugin's handler for
                // delivery.
                plugin.handler.post(new ResultReply(8, result, pluginResult));
                break;
            case 4:
                ActivityLauncher activityLauncher = (ActivityLauncher) this.receiver;
                Intent intent = (Intent) this.argument;
                MethodResult methodResult3 = (MethodResult) this.callback;
                Activity activity = activityLauncher.activity;
                // Unlike branches 0 and 3, there is no try here. If startActivity throws, run
                // exits and the result is never answered.
                activity.startActivity(intent);
                // A null reply signals success only after the activity start call has returned.
                activityLauncher.reply(methodResult3, null);
                break;
            case 5:
                ActivityLauncher activityLauncher2 = (ActivityLauncher) this.receiver;
                Intent intent2 = (Intent) this.argument;
                MethodResult methodResult4 = (MethodResult) this.callback;
                Activity activity2 = activityLauncher2.activity;
                activity2.startActivity(intent2);
                activityLauncher2.reply(methodResult4, null);
                break;
            case 6:
                // The request code comes from the PermissionRequest callback, so the permission
                // result can be matched back to that request.
                PermissionHelper.requestPermissions((Activity) this.receiver, (String[]) this.argument, ((PermissionRequest) this.callback).requestCode);
                break;
            case 7:
                // Hands the resolved file and its JSON array to the share activity's static
                // handler.
                ShareReceiverActivity.onFilesResolved((ShareReceiverActivity) this.receiver, (File) this.argument, (JSONArray) this.callback);
                break;
            case 8:
                ((Activity) this.receiver).startActivityForResult((Intent) this.argument, ((RequestCode) this.callback).requestCode);
                break;
            case 9:
                ActivityLauncher activityLauncher3 = (ActivityLauncher) this.receiver;
                Intent intent3 = (Intent) this.argument;
                MethodResult methodResult5 = (MethodResult) this.callback;
                Activity activity3 = activityLauncher3.activity;
                activity3.startActivity(intent3);
                activityLauncher3.reply(methodResult5, null);
                break;
            case 10:
                Activity activity4 = (Activity) this.receiver;
                Uri uri = (Uri) this.argument;
                ActivityRequest activityRequest = (ActivityRequest) this.callback;
                // Opens the URI with ACTION_EDIT and no extra flags. The edit outcome comes back
                // through onActivityResult with the holder's request code.
                activity4.startActivityForResult(new Intent(Intent.ACTION_EDIT, uri), activityRequest.requestCode);
                break;
            case 11:
                InstanceWebViewClient webViewClient = (InstanceWebViewClient) this.receiver;
                ClientCertRequest clientCertRequest = (ClientCertRequest) this.callback;
                WebViewClientApi webViewClientApi = webViewClient.api;
                ResultHolder resultHolder = new ResultHolder(13);
                WebView webView = (WebView) this.argument;
                ApiContext apiContext = webViewClientApi.registrar;
                // The message is sent only while the client is still registered with the instance
                // manager. Otherwise the branch creates a missing-instance error object and sends
                // nothing.
                if (apiContext.instanceManager.containsInstance(webViewClient)) {
                    // Sends the client, web view and certificate request as one list on the
                    // client-certificate channel. The reply goes to a callback that fills the new
                    // holder.
                    new ChannelHandle(apiContext.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", apiContext.codec(), null, 1).send(Arguments.listOf(webViewClient, webView, clientCertRequest), new ReplyCallback(12, resultHolder));
                    break;
                }
                new ChannelError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                break;
            case 12:
                InstanceWebViewClient webViewClient2 = (InstanceWebViewClient) this.receiver;
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.callback;
                WebViewClientApi webViewClientApi2 = webViewClient2.api;
                ResultHolder resultHolder2 = new ResultHolder(13);
                WebView webView2 = (WebView) this.argument;
                ApiContext apiContext2 = webViewClientApi2.registrar;
                if (apiContext2.instanceManager.containsInstance(webViewClient2)) {
                    // Same pattern as branch 11, but on the requestLoading channel, carrying the
                    // web resource request instead of a certificate request.
                    new ChannelHandle(apiContext2.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", apiContext2.codec(), null, 1).send(Arguments.listOf(webViewClient2, webView2, webResourceRequest), new ReplyCallback(13, resultHolder2));
                    break;
                }
                new ChannelError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                break;
            default:
                Context context = (Context) this.receiver;
                JSONObject command = (JSONObject) this.argument;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.callback;
                try {
                    // The command is saved before the timer widgets redraw, so the redraw reads
                    // the stored command.
                    CommandStore commandStore = CommandStore.INSTANCE;
                    commandStore.save(context, command);
                    // Only the timer widget kind is redrawn here, not every kind.
                    WidgetUpdater.updateWidgets(context, ListUtils.setOf("timer"));
                    // The plugin instance is null when no engine is attached. In that case only
                    // the stored command and the redraw take effect.
                    HomeWidgetsPlugin homeWidgetsPlugin = HomeWidgetsPlugin.instance;
                    if (homeWidgetsPlugin != null) {
                        homeWidgetsPlugin.handler.post(new HomeWidgetsTask(homeWidgetsPlugin, 1));
                    }
                } catch (Throwable e) {
                    // Any failure in save, redraw or posting is logged, and the broadcast is not
                    // retried.
                    Log.w("HomeWidgets", "Widget Stop not queued", e);
                } finally {
                    // Always releases the pending broadcast, even after a failure, so the
                    // receiver's async work is marked done.
                    pendingResult.finish();
                }
        }
    }
}
