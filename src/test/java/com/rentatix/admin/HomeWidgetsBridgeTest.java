/*
 * Robolectric tests that play the Dart side of the home widgets bridge. Each test sends a method
 * call on the bridge channel through the activity's messenger, waits for the widget executor and
 * the main looper, and then checks the reply, the stored dashboard, the placed widgets' views or
 * the queued commands. The static plugin instance is cleared after each test so it does not carry
 * over into the next one.
 */
package com.rentatix.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import com.rentatix.admin.homewidgets.SnapshotWidgetProvider;
import com.rentatix.admin.homewidgets.TimerWidgetProvider;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.CommandStore;
import unnamed.CompanyState;
import unnamed.EngineMessenger;
import unnamed.HomeWidgetsPlugin;
import unnamed.HomeWidgetsTask;
import unnamed.WidgetSettings;
import unnamed.WidgetState;
import unnamed.WidgetStore;
import unnamed.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsBridgeTest {
    private static final String CHANNEL = "invoice_ninja/home_widgets";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * setup runs the activity through create, start and resume before any test code uses it.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Calls to the bridge go through this messenger, which also records in invoked what the Java
     * side sends back to Dart.
     */
    private final EngineMessenger dart = (EngineMessenger) main.binding.executor.messenger;

    @After
    public void detach() {
        HomeWidgetsPlugin.instance = null;
    }

    /** Waits for the widget executor, then runs what it posted to the main thread. */
    private static void settle() throws Exception {
        // get blocks until the empty task has run on the executor.
        WidgetUpdater.executor.submit(() -> { }).get();
        // idle runs every message already posted to the main thread, such as redraws that the
        // executor handed back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays Dart: calls the bridge and waits for the reply. */
    private EngineMessenger.Reply call(String method, Map args) throws Exception {
        EngineMessenger.Reply reply = dart.call(CHANNEL, method, args);
        settle();
        // The method name is the assertion message, so a failure names the call that went
        // unanswered.
        assertTrue(method, reply.answered);
        return reply;
    }

    @Test
    public void writeStoresDashboardAndRedrawsChosenKinds() throws Exception {
        int snapshot = widgets.createWidget(SnapshotWidgetProvider.class, R.layout.widget_snapshot);
        int timer = widgets.createWidget(TimerWidgetProvider.class, R.layout.widget_timer);
        // Each redraw then gives a new view; the placing's own redraw is let finish first.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        settle();
        View snapshotView = widgets.getViewFor(snapshot);
        View timerView = widgets.getViewFor(timer);

        // The write sets appLock and writtenAt 42; the asserts below expect them to become
        // hideAmounts and refreshedAt.
        call("write", Map.of("reload", List.of("timer"), "json", "{\"v\":1,\"writtenAt\":42,\"signedIn\":true,"
                + "\"userId\":\"u\",\"appLock\":true,\"rtl\":true,\"strings\":{\"hi\":\"Hallo\"},\"companies\":"
                + "[{\"id\":\"c\",\"timers\":[{\"taskId\":\"t\",\"runningSince\":7}],\"figures\":{\"periods\":"
                + "{\"this_month\":{}},\"attention\":{\"pastDue\":[{\"id\":\"i\"}]}}}]}"));
        WidgetState state = CommandStore.load(app);
        assertEquals(42, state.refreshedAt);
        assertTrue(state.signedIn && state.hideAmounts && state.rtl);
        assertEquals("Hallo", state.text("hi", "?"));
        CompanyState company = state.findCompany("c");
        assertEquals(1, company.timers.size());
        assertTrue(company.snapshot.periods.containsKey("this_month"));
        assertEquals(1, company.snapshot.attention.pastDue.size());
        // reload listed only timer, so the snapshot widget keeps its view object while the timer
        // widget gets a new one.
        assertSame(snapshotView, widgets.getViewFor(snapshot));
        assertNotSame(timerView, widgets.getViewFor(timer));

        // Without reload every kind is redrawn.
        call("write", Map.of("json", "{}"));
        assertNotSame(snapshotView, widgets.getViewFor(snapshot));

        // An empty map still gets a reply, but as an error rather than a value.
        EngineMessenger.Reply failed = call("write", Map.of());
        assertEquals("home_widgets", failed.errorCode);
        assertEquals("no json", failed.errorMessage);
    }

    @Test
    public void installedReportsPlacedWidgets() throws Exception {
        int snapshot = widgets.createWidget(SnapshotWidgetProvider.class, R.layout.widget_snapshot);
        widgets.createWidget(TimerWidgetProvider.class, R.layout.widget_timer);
        // Only the snapshot widget has saved settings, and the expected reply lists just its
        // company and period, while kinds lists every placed kind.
        WidgetStore.save(app, snapshot, new WidgetSettings("c1", "this_year", "invoices", "auto"));

        assertEquals(Map.of("kinds", List.of("snapshot", "timer"), "companyIds", List.of("c1"),
                "periods", List.of("this_year")), call("installed", null).value);
    }

    @Test
    public void pinAsksTheLauncher() throws Exception {
        // With pinning unsupported, the answer is false whatever the kind.
        widgets.setRequestPinAppWidgetSupported(false);
        assertEquals(false, call("pin", Map.of("kind", "attention")).value);
        widgets.setRequestPinAppWidgetSupported(true);
        // Even with pinning supported, the kind clock is refused.
        assertEquals(false, call("pin", Map.of("kind", "clock")).value);
        assertEquals(true, call("pin", Map.of("kind", "attention")).value);
        // The shadow places the requested widget, so one attention id exists afterwards.
        assertEquals(1, WidgetUpdater.getWidgetIds(app, "attention").length);
    }

    @Test
    public void commandsAreTakenOldestFirstAndDeleted() throws Exception {
        // The commands are saved as b, a, c with last arguments 2000, 1000 and 3000. The takes
        // below expect a first and b second, so the order follows that number, not the order of
        // saving.
        CommandStore.INSTANCE.save(app, CommandStore.createStartCommand("b", "u", "c", "t2", 2000));
        CommandStore.INSTANCE.save(app, CommandStore.createStartCommand("a", "u", "c", "t1", 1000));
        CommandStore.INSTANCE.save(app, CommandStore.createStartCommand("c", "u", "c", "t3", 3000));

        List<Map> queued = (List<Map>) call("takeCommands", null).value;
        assertEquals(3, queued.size());
        assertTrue(((String) queued.get(0).get("json")).contains("\"id\":\"a\""));
        assertTrue(((String) queued.get(1).get("json")).contains("\"id\":\"b\""));
        // fileId is the handle that is later passed back to deleteCommand.
        String first = (String) queued.get(0).get("fileId");

        // Only an id that fully matches the store's pattern is used as a file name.
        call("deleteCommand", Map.of("fileId", "x" + first));
        call("deleteCommand", Map.of("fileId", "../commands/" + first));
        assertEquals(3, ((List) call("takeCommands", null).value).size());
        call("deleteCommand", Map.of("fileId", first));
        // Deleting a leaves b and c, in the same order and form as in the first take.
        assertEquals(queued.subList(1, 3), call("takeCommands", null).value);

        call("deleteAllCommands", null);
        assertEquals(List.of(), call("takeCommands", null).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // refresh has no case on the bridge, so the reply is marked not implemented rather than
        // sent as an error.
        assertTrue(call("refresh", null).notImplemented);
    }

    @Test
    public void tasksTellDartOnTheBridgeChannel() {
        // A placed widget's update asks Dart for fresh data.
        widgets.createWidget(SnapshotWidgetProvider.class, R.layout.widget_snapshot);
        HomeWidgetsPlugin plugin = main.widgetsPlugin;
        // Task kind 1, run on the plugin's handler, is expected to send two calls to Dart, in the
        // order asserted below.
        plugin.handler.post(new HomeWidgetsTask(plugin, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Each recorded entry is the channel followed by the method, joined by List.toString.
        assertEquals("[" + CHANNEL + " updateRequested, " + CHANNEL + " commandsAvailable]", dart.invoked.toString());
    }
}
