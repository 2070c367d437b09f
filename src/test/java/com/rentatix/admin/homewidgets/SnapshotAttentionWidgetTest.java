/*
 * Robolectric tests of the home-screen widget providers, which WidgetUpdater draws from a JSON
 * snapshot written through CommandStore and from per-widget settings kept in WidgetStore. write
 * stores a snapshot with four companies; place creates a widget, saves its settings and sizes it;
 * and because redraws run on WidgetUpdater.executor, drain waits for them before any view is read.
 * Assertions read the views ShadowAppWidgetManager keeps per widget, and click and tap fire a
 * view's click and return the intent or link it started.
 */
package com.rentatix.admin.homewidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentatix.admin.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CommandStore;
import unnamed.WidgetSettings;
import unnamed.WidgetStore;
import unnamed.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measurement
public class SnapshotAttentionWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Captured once, so every timestamp a test writes is the same instant.
     */
    private final long now = System.currentTimeMillis();

    private static String day(int offset) {
        // LocalDate prints as an ISO date, quoted ready to drop into the snapshot.
        return "'" + LocalDate.now().plusDays(offset) + "'";
    }

    private static String invoice(String id, String number, String client, String dates) {
        // Every invoice has the same amount; dates is a raw lateSince or dueOn field.
        return "{id:'" + id + "',number:'" + number + "',client:'" + client
                + "',amount:{text:'$700.00',compact:'$700'}," + dates + "}";
    }

    /** Company a has figures; b none; c may not view the dashboard; d has only a next due invoice. */
    private void write(String head) throws Exception {
        // Keys stay unquoted and only the single quotes are turned into double quotes at the end,
        // so whatever parses the snapshot has to accept unquoted keys.
        String json = "{v:1," + head + ",userId:'u',activeCompanyId:'a',companies:[{id:'a',name:'Alpha',"
                + "canViewDashboard:true,timers:[{taskId:'t',runningSince:1}],figures:{fetchedAt:" + now
                + ",inCurrency:'USD',outstanding:{amount:{text:'$12,345.00',compact:'$12K'},unpaidCount:3,"
                + "pastDueCount:2,pastDueExact:false,pastDueAmount:{text:'$1,000.00',compact:'$1K'},pastDueShare:0.1},"
                + "periods:{this_month:{label:'This month',name:'Next month',endsOn:" + day(5)
                + ",payments:{text:'$900.00',deltaPct:12,good:true},invoices:{text:'$2,000.00',deltaPct:-5}}},"
                + "attention:{pastDue:[" + invoice("i1", "INV-1", "Acme", "lateSince:" + day(-3)) + ","
                + invoice("i2", "", "Bolt", "lateSince:" + day(0)) + "],dueSoon:["
                + invoice("i3", "INV-3", "Core", "dueOn:" + day(2)) + "]}}},"
                + "{id:'b',name:'Beta',canViewDashboard:true},{id:'c',name:'Gamma',figures:{}},"
                + "{id:'d',name:'Delta',canViewDashboard:true,figures:{fetchedAt:" + now + ",attention:{nextDue:"
                + invoice("i4", "INV-4", "Dune", "dueOn:" + day(0)) + "}}}]}";
        CommandStore.INSTANCE.write(app, json.replace('\'', '"'));
    }

    /** Places a widget and waits for the redraws its placing and sizing queued. */
    private int place(Class<? extends BaseWidgetProvider> provider, int layout, String company, String figure,
            String hide, int width, int height) throws Exception {
        // A fresh view per update: the stacked layout does not show again what the one-line layout hid.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(provider, layout);
        // An empty company id leaves the choice to the widget; the first test shows it falling
        // back to activeCompanyId a.
        WidgetStore.save(app, id, new WidgetSettings(company, "this_month", figure, hide));
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        // Changing options triggers onAppWidgetOptionsChanged, which queues a redraw for drain to
        // wait on.
        manager.updateAppWidgetOptions(id, size);
        drain();
        return id;
    }

    private View view(int widget, int id) {
        return shadowOf(manager).getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private boolean shown(int widget, int id) {
        return view(widget, id).getVisibility() == View.VISIBLE;
    }

    /** Taps the view and gives the intent it started. */
    private Intent click(int widget, int id) {
        view(widget, id).performClick();
        // Idling the main looper lets the pending intent's start happen before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String tap(int widget, int id) {
        return click(widget, id).getDataString();
    }

    /** Delivers a broadcast, then waits for the redraw it queued. */
    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        drain();
    }

    /** Waits for the redraws queued so far. */
    private static void drain() throws Exception {
        // Waiting on an empty task returns once every earlier task has run, which holds only while
        // the executor runs tasks one at a time in order.
        WidgetUpdater.executor.submit(() -> { }).get();
    }

    @Test
    public void snapshotUpdateDrawsOutstandingWithPeriodRow() throws Exception {
        write("signedIn:true,writtenAt:" + now);
        int id = place(SnapshotWidgetProvider.class, R.layout.widget_snapshot, "", "outstanding", "auto", 360, 300);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));

        assertEquals("Outstanding \u00b7 in USD", text(id, R.id.label));
        assertEquals("$12,345.00", text(id, R.id.hero));
        // pastDueExact false turns the count 2 into 2+, and the caption uses the compact past-due
        // amount.
        assertEquals("3 unpaid \u00b7 \u26a0\ufe0e 2+ past due \u00b7 $1K", text(id, R.id.caption));
        assertEquals("Payments \u00b7 This month", text(id, R.id.period_label));
        assertEquals("$900.00", text(id, R.id.period_amount));
        // deltaPct 12 with good true is shown with an up triangle.
        assertEquals("\u25b2 12%", text(id, R.id.period_trend));
        assertTrue(text(id, R.id.footer).startsWith("Alpha \u00b7 Updated "));
        // Neither the past-due bar nor the one-line view is shown in the full layout.
        assertTrue(!shown(id, R.id.past_due_bar) && !shown(id, R.id.line));
        assertEquals("rentatix://app/invoices?filter=unpaid&company=a", tap(id, R.id.hero));
        assertEquals("rentatix://app/invoices?filter=past_due&company=a", tap(id, R.id.caption));
        assertEquals("rentatix://app/payments?company=a", tap(id, R.id.period_row));
    }

    @Test
    public void shortSnapshotIsOneHiddenLineRightToLeft() throws Exception {
        write("signedIn:true,rtl:true,appLock:true,writtenAt:" + now);
        // At 250 by 40 the snapshot collapses to one line; tall is drawn from the same snapshot
        // for comparison.
        int id = place(SnapshotWidgetProvider.class, R.layout.widget_snapshot, "a", "invoices", "auto", 250, 40);
        int tall = place(SnapshotWidgetProvider.class, R.layout.widget_snapshot, "a", "outstanding", "auto", 360, 300);
        // With null, both placed widgets are redrawn here.
        WidgetUpdater.updateWidgets(app, null);
        assertEquals("Amounts hidden", view(tall, R.id.hero).getContentDescription());

        assertEquals(View.LAYOUT_DIRECTION_RTL, shadowOf(manager).getViewFor(id).getLayoutDirection());
        assertTrue(shown(id, R.id.line) && !shown(id, R.id.hero) && !shown(id, R.id.footer));
        // The masked amount shows as four bullets, while the content description tells
        // accessibility services the amounts are hidden.
        assertEquals("Invoices \u2022\u2022\u2022\u2022 \u00b7 This month", text(id, R.id.line));
        assertEquals("Amounts hidden", view(id, R.id.line).getContentDescription());
        assertEquals("rentatix://app/invoices?company=a", tap(id, R.id.line));

        // With the app lock off, the redraw reapplied onto the same views reads the amount again.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(false);
        write("signedIn:true,writtenAt:" + now);
        WidgetUpdater.updateWidgets(app, null);
        assertEquals("$12,345.00", text(tall, R.id.hero));
        assertNull(view(tall, R.id.hero).getContentDescription());
        // deltaPct -5 is shown as a down triangle with 5%.
        assertEquals("Invoices $2,000.00 \u00b7 \u25bc 5% \u00b7 This month", text(id, R.id.line));
        assertNull(view(id, R.id.line).getContentDescription());
    }

    @Test
    public void attentionListsPastDueThenDueSoonOrTheNextDueAlone() throws Exception {
        write("signedIn:true,writtenAt:" + now);
        // Company a lists two past-due invoices and one due soon.
        int id = place(AttentionWidgetProvider.class, R.layout.widget_attention, "a", "", "auto", 360, 420);
        // Sizing the second widget redraws both (onAppWidgetOptionsChanged).
        int quiet = place(AttentionWidgetProvider.class, R.layout.widget_attention, "d", "", "auto", 360, 420);

        // The header uses the same 2+ count and compact amount as the snapshot caption.
        assertEquals("Past due \u00b7 2+ \u00b7 $1K", text(id, R.id.header));
        assertEquals("INV-1", text(id, R.id.row1_title));
        assertEquals("$700.00", text(id, R.id.row1_amount));
        assertEquals("\u26a0\ufe0e Acme \u00b7 3 days late", text(id, R.id.row1_detail));
        // i2 has an empty number, so its client becomes the title and drops out of the detail.
        assertEquals("Bolt", text(id, R.id.row2_title));
        // lateSince today reads 1 day late, while three days back reads 3 days late.
        assertEquals("\u26a0\ufe0e 1 day late", text(id, R.id.row2_detail));
        assertEquals("Due soon", text(id, R.id.section3));
        assertEquals("Core \u00b7 Due in 2 days", text(id, R.id.row3_detail));
        // Only past-due rows offer a reminder, and row4 stays hidden with three invoices.
        assertTrue(shown(id, R.id.row1_remind) && !shown(id, R.id.row3_remind) && !shown(id, R.id.row4));
        assertEquals("$12,345.00", text(id, R.id.outstanding_amount));
        assertEquals("3 unpaid", text(id, R.id.outstanding_caption));
        assertEquals("rentatix://app/invoices/i1/email?company=a", tap(id, R.id.row1_remind));
        assertEquals("rentatix://app/invoices/i3?company=a", tap(id, R.id.row3));

        // Company d has no pastDue list, so the quiet message shows and its nextDue invoice takes
        // section1.
        assertTrue(shown(quiet, R.id.quiet) && !shown(quiet, R.id.header) && !shown(quiet, R.id.row2));
        assertEquals("Nothing past due", text(quiet, R.id.quiet));
        assertEquals("Next due", text(quiet, R.id.section1));
        assertEquals("Dune \u00b7 Due today", text(quiet, R.id.row1_detail));
    }

    @Test
    public void withoutDataTheWidgetShowsOneMessage() throws Exception {
        // No snapshot exists yet, so the widget shows the setup message and a tap opens
        // MainActivity itself, not a deep link.
        int none = place(SnapshotWidgetProvider.class, R.layout.widget_snapshot, "a", "outstanding", "auto", 200, 200);
        WidgetUpdater.updateWidgets(app, null);
        assertEquals("Open Rentatix Admin to set up this widget", text(none, R.id.status_text));
        assertEquals(new ComponentName(app, "com.rentatix.admin.MainActivity"),
                click(none, android.R.id.background).getComponent());

        write("signedIn:false");
        WidgetUpdater.updateWidgets(app, null);
        assertEquals("Sign in to the app to see your figures", text(none, R.id.status_text));

        // b has no figures, while c has figures but no canViewDashboard, which gives the denied
        // message.
        write("signedIn:true");
        int empty = place(AttentionWidgetProvider.class, R.layout.widget_attention, "b", "", "auto", 200, 200);
        int denied = place(AttentionWidgetProvider.class, R.layout.widget_attention, "c", "", "auto", 200, 200);
        WidgetUpdater.updateWidgets(app, null);
        assertEquals("Open Beta to update", text(empty, R.id.status_text));
        assertEquals("rentatix://app/dashboard?company=b", tap(empty, android.R.id.background));
        assertEquals("You don't have access to this company's dashboard", text(denied, R.id.status_text));

        CommandStore.INSTANCE.write(app, "{\"v\":1,\"signedIn\":true,\"companies\":[]}");
        WidgetUpdater.updateWidgets(app, null);
        // With no companies at all, even the widget set to a reports the empty list.
        assertEquals("Open the app to add a company", text(none, R.id.status_text));
    }

    @Test
    public void restoreMovesSettingsAndDeleteDropsThem() {
        for (int old = 5; old <= 7; old++) {
            WidgetStore.save(app, old, new WidgetSettings("c" + old, "this_year", "invoices", "on"));
        }
        // Old ids map by position to new ones, 5 to 8 and 6 to 5, while 7 has no new id; 5 is both
        // a source and a target, so its settings have to be read before 6's are written over them.
        new SnapshotWidgetProvider().onRestored(app, new int[]{5, 6, 7}, new int[]{8, 5});

        assertEquals("c5", WidgetStore.load(app, 8).companyId);
        assertEquals("c6", WidgetStore.load(app, 5).companyId);
        // Ids moved from and not moved to, and 7 with no new id, load as defaults with an empty
        // company.
        assertEquals("", WidgetStore.load(app, 6).companyId);
        assertEquals("", WidgetStore.load(app, 7).companyId);

        new SnapshotWidgetProvider().onDeleted(app, new int[]{8});
        // After deletion id 8 loads defaults, whose period is this_month rather than the saved
        // this_year.
        assertEquals("this_month", WidgetStore.load(app, 8).period);
    }

    @Test
    public void rolloverAlarmTakesTheEarliestBoundaryOnlyWhileWidgetsArePlaced() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The timers' reload (written 11 h 40 min ago + 12 h) comes before the snapshot expiry (72 h).
        long writtenAt = now - 12 * 3_600_000L + 20 * 60_000L;
        write("signedIn:true,writtenAt:" + writtenAt);
        WidgetUpdater.updateWidgets(app, null);
        // No widget is placed yet, so no alarm is scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        int id = place(SnapshotWidgetProvider.class, R.layout.widget_snapshot, "a", "outstanding", "auto", 360, 300);
        // The explicit component delivers the rollover broadcast to WidgetRolloverReceiver, which
        // redraws and schedules the next alarm.
        broadcast(new Intent("com.rentatix.admin.homewidgets.ROLLOVER")
                .setComponent(new ComponentName(app, WidgetRolloverReceiver.class)));

        assertEquals("$12,345.00", text(id, R.id.hero));
        // The day boundary is one minute past midnight in local time.
        long tomorrow = LocalDate.now().plusDays(1).atTime(0, 1).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli();
        assertEquals(Math.min(writtenAt + 12 * 3_600_000L, tomorrow),
                shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
