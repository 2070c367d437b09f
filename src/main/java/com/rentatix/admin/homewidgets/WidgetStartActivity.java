package com.rentatix.admin.homewidgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
        if (savedInstanceState == null && (getIntent().getFlags() & 1048576) == 0) {
            try {
                String stringExtra = getIntent().getStringExtra("taskId");
                if (stringExtra == null) {
                    stringExtra = "";
                }
                String stringExtra2 = getIntent().getStringExtra("companyId");
                if (stringExtra2 == null) {
                    stringExtra2 = "";
                }
                String stringExtra3 = getIntent().getStringExtra("userId");
                if (stringExtra3 == null) {
                    stringExtra3 = "";
                }
                // Missing extras become "". A start needs a task id that does not begin with
                // "tmp_" and a company id.
                if (stringExtra.length() != 0 && !stringExtra.startsWith("tmp_") && stringExtra2.length() != 0) {
                    WidgetState settingsRead = CommandStore.load(this);
                    // Queues only if the signed-in, non-empty user is the one named in the
                    // widget's intent.
                    if (settingsRead != null && settingsRead.signedIn && settingsRead.userId.length() != 0 && settingsRead.userId.equals(stringExtra3)) {
                        ArrayList companies = settingsRead.companies;
                        boolean companyKnown = false;
                        int size = companies.size();
                        for (int i = 0; i < size; i++) {
                            if (((CompanyState) companies.get(i)).id.equals(stringExtra2)) {
                                companyKnown = true;
                                break;
                            }
                        }
                        if (!companies.isEmpty() && companyKnown) {
                            CommandStore commandStore = CommandStore.INSTANCE;
                            String string = UUID.randomUUID().toString();
                            // The command gets a fresh random id and the tap time in epoch
                            // milliseconds.
                            commandStore.save(this, CommandStore.createStartCommand(string, settingsRead.userId, stringExtra2, stringExtra, System.currentTimeMillis()));
                            HomeWidgetsPlugin homeWidgetsPlugin = HomeWidgetsPlugin.instance;
                            // The plugin is told only when an instance exists. The command is
                            // saved either way.
                            if (homeWidgetsPlugin != null) {
                                ((Handler) homeWidgetsPlugin.handler).post(new HomeWidgetsTask(homeWidgetsPlugin, 1));
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure is only logged, and the app still opens below.
                Log.w("HomeWidgets", "Widget Start not queued", th);
            }
        }
        // Runs whether or not a start was queued, and the activity then closes at once.
        startActivity(IntakeRegistry.createIntent(this, null));
        finish();
    }
}
