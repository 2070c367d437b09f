/*
 * Robolectric tests of the timer home-screen widget. Each test writes a dashboard JSON with
 * CommandStore.INSTANCE.write and places a widget through the shadow AppWidgetManager, which runs
 * TimerWidgetProvider's update. It then waits for WidgetUpdater.executor and reads back the drawn
 * view. Taps and broadcasts on that view queue commands, which the test reads with
 * CommandStore.takeCommands, and calls to Dart, which are recorded on an EngineMessenger.
 * HomeWidgetsPlugin.instance is static, so it is cleared after every test so that no test sees a
 * value left by another.
 */
package com.rentatix.admin.homewidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.rentatix.admin.MainActivity;
import com.rentatix.admin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.CommandStore;
import unnamed.EngineMessenger;
import unnamed.HomeWidgetsPlugin;
import unnamed.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
public class TimerWidgetTest {
    /**
     * One hour in milliseconds, 60 × 60 × 1000, the unit used for every start and write time
     * below.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets a test place a widget and read back the view drawn for its id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Records every invocation in its invoked list instead of sending it to a Dart engine.
     */
    private final EngineMessenger dart = new EngineMessenger();

    @After
    public void detach() {
        HomeWidgetsPlugin.instance = null;
    }

    /** What Java told Dart on the widget channel. */
    private List<String> toldDart() {
        // Idling the main looper first delivers any call still posted to the main thread; without
        // it a call made just before would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> methods = new ArrayList<>();
        for (EngineMessenger.Invocation call : dart.invoked) {
            methods.add(call.method);
        }
        return methods;
    }

    /**
     * Set by draw and read by redrawn, so redrawn gives a meaningful view only after draw has run
     * in the same test.
     */
    private int widgetId;

    /**
     * Writes a dashboard with two running timers (the first with 60 s tracked before) and one recent
     * task, then draws a timer widget.
     */
    private View draw(long writtenAt, long runningSince) throws Exception {
        CommandStore.INSTANCE.write(app, "{\"v\":1,\"writtenAt\":" + writtenAt
                + ",\"signedIn\":true,\"userId\":\"u1\",\"activeCompanyId\":\"c1\",\"companies\":[{\"id\":\"c1\","
                + "\"name\":\"Acme\",\"timers\":[{\"taskId\":\"t1\",\"description\":\"Design\",\"client\":\"Bob\","
                + "\"runningSince\":" + runningSince + ",\"priorSeconds\":60,\"canStop\":true},"
                + "{\"taskId\":\"t3\",\"description\":\"Audit\",\"client\":\"Cy\",\"runningSince\":" + runningSince
                + ",\"priorSeconds\":0,\"canStop\":true}],"
                + "\"recentTasks\":[{\"taskId\":\"t2\",\"description\":\"Review\",\"client\":\"Ann\"}]}]}");
        // Placing the widget runs the provider's onUpdate, which queues the redraw.
        widgetId = widgets.createWidget(TimerWidgetProvider.class, R.layout.widget_timer);
        return redrawn();
    }

    private View redrawn() throws Exception {
        // An empty task is submitted and waited on so that the redraw queued before it on
        // WidgetUpdater.executor has run before the view is read.
        WidgetUpdater.executor.submit(() -> { }).get();
        return widgets.getViewFor(widgetId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits on the executor the same way, so that commands queued by a redraw or a tap are in the
     * store before they are taken.
     */
    private List<Map> commands() throws Exception {
        WidgetUpdater.executor.submit(() -> { }).get();
        return (List<Map>) CommandStore.takeCommands(app);
    }

    @Test
    public void drawsRunningTimersAndRecentTasks() throws Exception {
        long now = System.currentTimeMillis();
        View root = draw(now, now - HOUR);

        assertEquals("Design", text(root, R.id.timer1_title));
        assertEquals("Bob", text(root, R.id.timer1_client));
        assertTrue(shown(root, R.id.timer1_clock) && shown(root, R.id.timer1_stop));
        // A fresh snapshot shows the live chronometer and stop button, and leaves the frozen text
        // and status line hidden.
        assertTrue(!shown(root, R.id.timer1_frozen) && !shown(root, R.id.timer1_status));
        // The clock counts the hour since the start plus the 60 s tracked before.
        long elapsed = SystemClock.elapsedRealtime() - ((Chronometer) root.findViewById(R.id.timer1_clock)).getBase();
        // The base is elapsedRealtime minus 3,600,000 + 60,000 ms, so elapsed comes to about
        // 3,660,000. The 5 s margin covers the time between reading now and drawing.
        assertTrue(Math.abs(elapsed - (HOUR + 60_000L)) < 5_000L);
        assertEquals("Audit", text(root, R.id.timer2_title));
        // Two timers fill slots 1 and 2 and slot 3 stays hidden; the single recent task likewise
        // shows only recent1.
        assertTrue(shown(root, R.id.timer2) && !shown(root, R.id.timer3));
        assertEquals("Review", text(root, R.id.recent1_title));
        assertTrue(shown(root, R.id.recent1) && !shown(root, R.id.recent2));
    }

    @Test
    public void frozenClockPastTwelveHoursAsksForRefresh() throws Exception {
        long now = System.currentTimeMillis();
        // Trusted until an hour ago: 13 h since the start plus the 60 s before.
        View root = draw(now - 13 * HOUR, now - 14 * HOUR);

        // The expected text fits a clock held twelve hours after writtenAt: (now − 13 h + 12 h) −
        // (now − 14 h) = 13 h, and adding the 60 s tracked before gives 13:01:00.
        assertTrue(!shown(root, R.id.timer1_clock) && shown(root, R.id.timer1_frozen));
        assertEquals("13:01:00", text(root, R.id.timer1_frozen));
        assertEquals(app.getString(R.string.widget_tap_to_refresh), text(root, R.id.timer1_status));
    }

    @Test
    public void stopButtonQueuesStopCommand() throws Exception {
        long now = System.currentTimeMillis();
        View root = draw(now, now - HOUR);
        // The plugin is built on a bare Activity with the recording messenger, so its
        // commandsAvailable call shows up in toldDart.
        new HomeWidgetsPlugin(Robolectric.buildActivity(Activity.class).get(), dart);
        // A template STOP broadcast aimed at this package; each send below copies it and adds its
        // own taskId and runningSince.
        Intent stop = new Intent("com.rentatix.admin.homewidgets.STOP").setPackage(app.getPackageName())
                .putExtra("companyId", "c1").putExtra("userId", "u1");
        // Neither an empty task id nor a missing start time queues anything.
        app.sendBroadcast(new Intent(stop).putExtra("taskId", "").putExtra("runningSince", now));
        app.sendBroadcast(new Intent(stop).putExtra("taskId", "t1"));
        // Delivers both broadcasts before the store is checked, so an empty result means they were
        // refused and not merely pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(commands().isEmpty());

        root.findViewById(R.id.timer1_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Map> queued = commands();
        assertEquals(1, queued.size());
        JSONObject command = new JSONObject((String) queued.get(0).get("json"));
        assertEquals("stop", command.getString("kind"));
        assertEquals("t1", command.getString("taskId"));
        assertEquals("c1", command.getString("companyId"));
        assertEquals("u1", command.getString("userId"));
        // The command carries the start time from the dashboard as drawn, now − HOUR.
        assertEquals(now - HOUR, command.getLong("runningSince"));
        assertEquals(List.of("commandsAvailable"), toldDart());
        // The redraw leaves the stopped timer out; the other one moves up and still runs.
        root = redrawn();
        assertEquals("Audit", text(root, R.id.timer1_title));
        // Only t3 remains, so slot 2 is hidden and slot 1 still has its stop button.
        assertTrue(shown(root, R.id.timer1_stop) && !shown(root, R.id.timer2));
    }

    @Test
    public void recentTaskQueuesStartCommandAndOpensApp() throws Exception {
        long now = System.currentTimeMillis();
        View root = draw(now, now - HOUR);
        new HomeWidgetsPlugin(Robolectric.buildActivity(Activity.class).get(), dart);
        root.findViewById(R.id.recent1).performClick();
        // Robolectric records the launch instead of running it, so the test reads the intent and
        // creates WidgetStartActivity itself.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetStartActivity.class.getName(), start.getComponent().getClassName());

        // create() runs onCreate. The assertions below show it queues the start command, tells
        // Dart, opens MainActivity and finishes.
        WidgetStartActivity activity = Robolectric.buildActivity(WidgetStartActivity.class, start).create().get();

        List<Map> queued = commands();
        assertEquals(1, queued.size());
        JSONObject command = new JSONObject((String) queued.get(0).get("json"));
        assertEquals("start", command.getString("kind"));
        assertEquals("t2", command.getString("taskId"));
        assertEquals("c1", command.getString("companyId"));
        assertEquals("u1", command.getString("userId"));
        assertEquals(List.of("commandsAvailable"), toldDart());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startNeedsSignedInUserKnownCompanyAndSavedTask() throws Exception {
        long now = System.currentTimeMillis();
        draw(now, now - HOUR);
        // Each row breaks one of the three conditions in the test's name, in that order: another
        // user than u1, a company not in the dashboard, and a task id that is not a saved one.
        String[][] cases = {{"t2", "c1", "u2"}, {"t2", "c9", "u1"}, {"tmp_1", "c1", "u1"}};
        for (String[] extras : cases) {
            // The intent is built directly rather than from a widget tap, so it can carry extras
            // the drawn widget would never hold.
            Intent start = new Intent(app, WidgetStartActivity.class).putExtra("taskId", extras[0])
                    .putExtra("companyId", extras[1]).putExtra("userId", extras[2]);
            WidgetStartActivity activity = Robolectric.buildActivity(WidgetStartActivity.class, start).create().get();
            // Nothing is queued, but the app still opens.
            assertTrue(commands().isEmpty());
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
