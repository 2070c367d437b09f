/*
 * Listens for the rollover action and for system time or time zone changes. For any of them it
 * queues a widget update through WidgetUpdater, holding the broadcast open with goAsync.
 */
package com.rentatix.admin.homewidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.PendingFinish;
import unnamed.WidgetUpdater;

/** Refreshes the widgets on the rollover alarm and on time or time zone changes. */
public final class WidgetRolloverReceiver extends BroadcastReceiver {
    public static final Set rolloverActions = ListUtils.toSet(new String[]{"com.rentatix.admin.homewidgets.ROLLOVER", Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED});

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CollectionUtils.contains(rolloverActions, intent.getAction())) {
            return;
        }
        PendingResult pendingResult = goAsync();
        // Passes null for the kinds, whereas each provider passes a one-element set holding its
        // own kind.
        WidgetUpdater.enqueueUpdate(context, null, new PendingFinish(pendingResult, 1));
    }
}
