/*
 * Handles the widget's STOP broadcast. The intent is dropped unless the action matches and the
 * task, company and user ids and a positive running-since time are all present. Otherwise it
 * builds a JSON stop command and runs a DeferredTask with it on WidgetUpdater's executor, holding
 * the broadcast open with goAsync.
 */
package com.rentatix.admin.homewidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONObject;

import unnamed.DeferredTask;
import unnamed.Strings;
import unnamed.WidgetUpdater;

/** A widget "Stop" button: builds a stop command and hands it to a background task. */
public final class WidgetCommandReceiver extends BroadcastReceiver {
    public static final int STABLE;

    static {
        STABLE = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (!Strings.equal(intent.getAction(), "com.rentatix.admin.homewidgets.STOP")) {
                return;
            }
            String taskId = intent.getStringExtra("taskId");
            if (taskId == null) {
                return;
            }
            String companyId = intent.getStringExtra("companyId");
            if (companyId == null) {
                return;
            }
            String userId = intent.getStringExtra("userId");
            if (userId == null) {
                return;
            }
            // A missing extra reads as 0, which the check below rejects.
            long runningSince = intent.getLongExtra("runningSince", 0L);
            if (taskId.length() == 0 || companyId.length() == 0 || userId.length() == 0 || runningSince <= 0) {
                return;
            }
            // A fresh random UUID gives each press a distinct command id, and "at" records the
            // press time in epoch milliseconds.
            JSONObject command = new JSONObject().put("v", 1).put("id", UUID.randomUUID().toString()).put("kind", "stop").put("userId", userId).put("companyId", companyId).put("taskId", taskId).put("runningSince", runningSince).put("at", System.currentTimeMillis());
            final PendingResult pendingResult = goAsync();
            final Context applicationContext = context.getApplicationContext();
            WidgetUpdater.executor.execute(new DeferredTask(applicationContext, command, pendingResult, 13));
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException. rethrow lets it, or any other
            // throwable, escape unchanged without a throws clause. The throw keyword here
            // satisfies the compiler, because rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable unchanged, checked ones included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
