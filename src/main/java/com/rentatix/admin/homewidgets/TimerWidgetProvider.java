/*
 * Declares the timer widget's provider. It gives the shared lifecycle handling the kind "timer"
 * and publishes the view ids for three running-timer rows and two recent-task rows.
 */
package com.rentatix.admin.homewidgets;

import com.rentatix.admin.R;

import java.util.List;

import unnamed.Arguments;
import unnamed.RecentRow;
import unnamed.TimerRow;

/** Task timer widget: view ids of the running timers and the recent tasks. */
public final class TimerWidgetProvider extends BaseWidgetProvider {
    /**
     * Each TimerRow takes seven ids in order: the row itself, title, client, clock, frozen, status
     * and stop, for timer1 to timer3.
     */
    public static final List<TimerRow> timerRows = Arguments.asList(new TimerRow[]{new TimerRow(R.id.timer1, R.id.timer1_title, R.id.timer1_client, R.id.timer1_clock, R.id.timer1_frozen, R.id.timer1_status, R.id.timer1_stop), new TimerRow(R.id.timer2, R.id.timer2_title, R.id.timer2_client, R.id.timer2_clock, R.id.timer2_frozen, R.id.timer2_status, R.id.timer2_stop), new TimerRow(R.id.timer3, R.id.timer3_title, R.id.timer3_client, R.id.timer3_clock, R.id.timer3_frozen, R.id.timer3_status, R.id.timer3_stop)});

    /**
     * Each RecentRow takes four ids: the row itself, glyph, title and client.
     */
    public static final List<RecentRow> recentRows = Arguments.asList(new RecentRow[]{new RecentRow(R.id.recent1, R.id.recent1_glyph, R.id.recent1_title, R.id.recent1_client), new RecentRow(R.id.recent2, R.id.recent2_glyph, R.id.recent2_title, R.id.recent2_client)});

    public final String kind;

    public TimerWidgetProvider() {
        kind = "timer";
    }

    @Override
    public final String getWidgetKind() {
        return kind;
    }
}
