/*
 * Supplies the AppWidgetProvider callbacks shared by the snapshot, attention and timer widgets;
 * each subclass only names its kind through getWidgetKind. Update and option-change broadcasts are
 * held open with goAsync and queued on WidgetUpdater for that one kind. Updates also post a
 * HomeWidgetsTask to the plugin's handler when a plugin instance exists. Per-widget settings live
 * in WidgetStore, keyed by widget id: deleting a widget removes its settings, and a restore moves
 * them from the old ids to the new ids.
 */
package com.rentatix.admin.homewidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.HomeWidgetsPlugin;
import unnamed.HomeWidgetsTask;
import unnamed.IntIterator;
import unnamed.IntProgression;
import unnamed.IntRange;
import unnamed.ListUtils;
import unnamed.Pair;
import unnamed.PendingFinish;
import unnamed.ProviderDispatcher;
import unnamed.ProviderMapBuilder;
import unnamed.SizeHints;
import unnamed.WidgetSettings;
import unnamed.WidgetStore;
import unnamed.WidgetUpdater;

/** Lifecycle handling shared by the home screen widget providers. */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    public static final ProviderDispatcher dispatcher;

    static {
        ProviderMapBuilder builder = new ProviderMapBuilder(2);
        dispatcher = new ProviderDispatcher(builder);
    }

    @Override
    public final void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // goAsync keeps the broadcast active after this method returns, and its PendingResult goes
        // with the queued update inside a PendingFinish.
        final PendingResult pendingResult = goAsync();
        WidgetUpdater.enqueueUpdate(context, ListUtils.setOf(getWidgetKind()), new PendingFinish(pendingResult, 0));
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetStore.delete(context, appWidgetId);
        }
    }

    /** Moves each restored widget's settings from its old id to its new id. */
    @Override
    public final void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // Old and new ids are matched by position, and an old id with no new id at the same index
        // is skipped. For example, old [5, 6, 7] and new [10, 11] move the settings of 5 to 10 and
        // of 6 to 11, while the settings of 7 are deleted without being moved.
        IntProgression indices = new IntRange(0, oldWidgetIds.length - 1, 1);
        ArrayList pairedIndices = new ArrayList();
        Iterator iterator = indices.iterator();
        while (true) {
            IntIterator intIterator = (IntIterator) iterator;
            if (!intIterator.hasNext) {
                break;
            }
            Object obj = intIterator.next();
            if (((Number) obj).intValue() < newWidgetIds.length) {
                pairedIndices.add(obj);
            }
        }
        ArrayList movedSettings = new ArrayList(SizeHints.sizeOrDefault(pairedIndices));
        int size = pairedIndices.size();
        int index = 0;
        while (index < size) {
            Object obj = pairedIndices.get(index);
            index++;
            int pairedIndex = ((Number) obj).intValue();
            Integer newId = newWidgetIds[pairedIndex];
            movedSettings.add(new Pair(newId, WidgetStore.load(context, oldWidgetIds[pairedIndex])));
        }
        // Every load happens before any delete, and every delete before any save. A new id that
        // also appears among the old ids therefore keeps its moved settings instead of being
        // wiped.
        for (int oldId : oldWidgetIds) {
            WidgetStore.delete(context, oldId);
        }
        int movedCount = movedSettings.size();
        int movedIndex = 0;
        while (movedIndex < movedCount) {
            Object obj = movedSettings.get(movedIndex);
            movedIndex++;
            Pair pair = (Pair) obj;
            WidgetStore.save(context, ((Number) pair.first).intValue(), (WidgetSettings) pair.second);
        }
    }

    @Override
    public final void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final PendingResult pendingResult = goAsync();
        WidgetUpdater.enqueueUpdate(context, ListUtils.setOf(getWidgetKind()), new PendingFinish(pendingResult, 0));

        // The plugin instance may be null, and then only the queued update runs.
        HomeWidgetsPlugin homeWidgetsPlugin = HomeWidgetsPlugin.instance;
        if (homeWidgetsPlugin != null) {
            homeWidgetsPlugin.handler.post(new HomeWidgetsTask(homeWidgetsPlugin, 0));
        }
    }

    /** The kind this provider renders, e.g. "snapshot". */
    public abstract String getWidgetKind();
}
