/*
 * Turns a press on the timer widget's start button into a queued start command, then always opens
 * the app and finishes. The command is saved through CommandStore only when the intent's task and
 * company ids are usable, the stored dashboard is signed in as the same user, and the company is
 * among its companies. A running plugin instance is then sent a HomeWidgetsTask. Any failure is
 * logged and does not stop the app from opening.
 */
package com.rentatix.admin.homewidgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.CommandStore;
import unnamed.CompanyState;
import unnamed.HomeWidgetsPlugin;
import unnamed.HomeWidgetsTask;
import unnamed.IntakeRegistry;
import unnamed.WidgetState;

/** The timer widget's start button: queues a start command, then opens the app. */
public final class WidgetStartActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh launch, not when restored or launched from history.
        if (savedInstanceState == null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            try {
                String taskId = getIntent().getStringExtra("taskId");
                if (taskId == null) {
                    taskId = "";
                }
                String companyId = getIntent().getStringExtra("companyId");
                if (companyId == null) {
                    companyId = "";
                }
                String userId = getIntent().getStringExtra("userId");
                if (userId == null) {
                    userId = "";
                }
                // Task ids starting with "tmp_" are refused. A missing extra becomes an empty
                // string, so a missing task or company id stops here, and a missing user id fails
                // the match below.
                if (taskId.length() != 0 && !taskId.startsWith("tmp_") && companyId.length() != 0) {
                    WidgetState dashboard = CommandStore.load(this);
                    if (dashboard != null && dashboard.signedIn && dashboard.userId.length() != 0 && dashboard.userId.equals(userId)) {
                        ArrayList companies = dashboard.companies;
                        boolean companyKnown = false;
                        int size = companies.size();
                        for (int i = 0; i < size; i++) {
                            if (((CompanyState) companies.get(i)).id.equals(companyId)) {
                                companyKnown = true;
                                break;
                            }
                        }
                        if (!companies.isEmpty() && companyKnown) {
                            CommandStore commandStore = CommandStore.INSTANCE;
                            String commandId = UUID.randomUUID().toString();
                            // The stored dashboard's user id is written, and the check above makes
                            // it equal to the intent's. The timestamp is the press time in epoch
                            // milliseconds.
                            commandStore.save(this, CommandStore.createStartCommand(commandId, dashboard.userId, companyId, taskId, System.currentTimeMillis()));
                            HomeWidgetsPlugin homeWidgetsPlugin = HomeWidgetsPlugin.instance;
                            if (homeWidgetsPlugin != null) {
                                homeWidgetsPlugin.handler.post(new HomeWidgetsTask(homeWidgetsPlugin, 1));
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                Log.w("HomeWidgets", "Widget Start not queued", th);
            }
        }
        // Runs whether or not a command was queued, including on restore or on a launch from
        // history.
        startActivity(IntakeRegistry.createIntent(this, null));
        finish();
    }
}
