/*
 * Robolectric tests of MainActivity and DeepLinkReceiverActivity that drive activities through
 * their lifecycle and inspect the EngineMessenger reached through binding.executor.messenger. Each
 * test reads the handlers registered per channel, calls channel methods as Dart would through
 * call, and checks what the activity sent back to Dart in invoked. Deep links travel through
 * receive: the receiver activity stores the link in the static IntakeRegistry and starts
 * MainActivity with a token, which MainActivity later exchanges for the link. Because that
 * registry is static, emptyRegistry runs before every test.
 */
package com.rentatix.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EngineFragment;
import unnamed.EngineMessenger;
import unnamed.HomeWidgetsPlugin;
import unnamed.IntakeRegistry;
import unnamed.IntakeType;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Channel names the messenger keys its handlers by; the home widgets channel is written inline
     * at its one use.
     */
    private static final String SHARES = "invoice_ninja/share_intake";
    private static final String LINKS = "invoice_ninja/deep_links";
    private static final String IDENTITY = "invoice_ninja/app_identity";
    private static final String SETTINGS = "invoice_ninja/app_settings";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyRegistry() {
        // The registry is static and outlives each test.
        IntakeRegistry.pending.clear();
        // Clearing pending and also taking every IntakeType leaves nothing queued, so a link from
        // an earlier test cannot appear in a later takeLinks.
        for (IntakeType type : IntakeType.values()) IntakeRegistry.take(type);
    }

    /**
     * The cast to EngineMessenger gives access to handlers, call and invoked; it fails if the
     * binding holds any other messenger.
     */
    private static EngineMessenger messenger(ActivityController<MainActivity> main) {
        return (EngineMessenger) main.get().binding.executor.messenger;
    }

    /** Runs the deep-link receiver on intent and returns the intent it started. */
    private Intent receive(Intent intent) {
        // setup runs the receiver through its lifecycle, which is where it stores the link and
        // starts the next activity; getNextStartedActivity pops that intent, or returns null if
        // none was started.
        Robolectric.buildActivity(DeepLinkReceiverActivity.class, intent).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void startRegistersChannelsAndDestroyClearsThem() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This guards the launcher entry: the package's launch intent must resolve to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
        EngineMessenger m = messenger(first);
        // Copying keySet into a List fixes the iteration order, so this also asserts the order in
        // which channels are registered, and so relies on handlers keeping insertion order.
        assertEquals(List.of(SHARES, LINKS, IDENTITY, "invoice_ninja/home_widgets", SETTINGS),
                List.copyOf(m.handlers.keySet()));
        assertTrue(first.get().binding.pluginsRegistered);

        // A host fragment that registers the plugins itself keeps the activity from doing it.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, launch);
        // The fragment goes in under the tag before setup, because the lookup happens while the
        // activity is set up; adding it afterwards would leave pluginsRegistered true.
        second.get().controller.host.fragmentManager.byTag.put("flutter_fragment", new EngineFragment(true));
        second.setup();
        assertFalse(second.get().binding.pluginsRegistered);

        // Destroying the older activity clears its channels but keeps the newer plugin instance.
        HomeWidgetsPlugin newer = second.get().widgetsPlugin;
        assertSame(newer, HomeWidgetsPlugin.instance);
        // Destroying first must not clear the static instance, because second still owns it; only
        // destroying its owner nulls it, as the next lines check.
        first.destroy();
        assertTrue(m.handlers.isEmpty());
        assertSame(newer, HomeWidgetsPlugin.instance);
        second.destroy();
        assertNull(HomeWidgetsPlugin.instance);
        assertTrue(messenger(second).handlers.isEmpty());
    }

    @Test
    public void deepLinkReachesNewAndRunningMainActivity() {
        String url = "rentatix://app/invoices/7";
        // A VIEW intent for the link resolves to the receiver rather than MainActivity, so every
        // link passes through the registry.
        assertEquals(DeepLinkReceiverActivity.class.getName(),
                app.getPackageManager().resolveActivity(view(url), 0).activityInfo.name);
        // A new main activity consumes the token; Dart takes the link once.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, receive(view(url))).setup();
        EngineMessenger m = messenger(main);
        // The second takeLinks is empty, so links are consumed on read and never delivered twice;
        // invoked stays empty because a link present at start is pulled by Dart, not announced.
        assertEquals(List.of(url), m.call(LINKS, "takeLinks", null).value);
        assertEquals(List.of(), m.call(LINKS, "takeLinks", null).value);
        assertTrue(m.invoked.isEmpty());

        // A running one gets the next link in onNewIntent and tells Dart.
        String next = "rentatix://app/clients/3";
        // newIntent reaches the already running instance; only this path pushes linksAvailable,
        // after which Dart pulls the link.
        main.newIntent(receive(view(next)));
        // invoked prints as one bracketed entry of channel and method, so exactly one call was
        // made.
        assertEquals("[" + LINKS + " linksAvailable]", m.invoked.toString());
        assertEquals(List.of(next), m.call(LINKS, "takeLinks", null).value);
    }

    @Test
    public void historyRelaunchAndUnknownTokenDeliverNothing() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EngineMessenger m = messenger(main);
        Intent current = main.get().getIntent();
        // The receiver relaunched from history stores nothing and hands over no token.
        Intent historyView = view("rentatix://app/a").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // An intent flagged FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY replays an old launch, so the
        // receiver must not store its link again.
        assertFalse(receive(historyView).hasExtra(IntakeRegistry.EXTRA_TOKEN));
        assertTrue(IntakeRegistry.pending.isEmpty());

        // handoff carries a real token; replaying it from history, sending an unknown token, and
        // starting a fresh activity with the replayed intent are all ignored, so the entry stays
        // pending (size 1) and nothing reaches Dart.
        Intent handoff = receive(view("rentatix://app/b"));
        main.newIntent(new Intent(handoff).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        main.newIntent(IntakeRegistry.createIntent(app, "no-such-token"));
        Robolectric.buildActivity(MainActivity.class,
                new Intent(handoff).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup();
        assertTrue(m.invoked.isEmpty());
        // The ignored intents did not replace the intent getIntent returns.
        assertSame(current, main.get().getIntent());
        assertEquals(List.of(), m.call(LINKS, "takeLinks", null).value);
        assertEquals(1, IntakeRegistry.pending.size());
    }

    @Test
    public void appIdentityAnswersPackageAndVersion() {
        EngineMessenger m = messenger(Robolectric.buildActivity(MainActivity.class).setup());
        // versionCode must be a Long, not an Integer, for Map equality to hold.
        assertEquals(Map.of("packageName", "com.rentatix.admin", "versionName", "1.0.0", "versionCode", 1L),
                m.call(IDENTITY, "get", null).value);
    }

    @Test
    public void appSettingsOpensThisAppsPage() {
        EngineMessenger m = messenger(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(true, m.call(SETTINGS, "open", null).value);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:com.rentatix.admin", opened.getDataString());
        // Without a settings app nothing starts, and Dart hears false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, m.call(SETTINGS, "open", null).value);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        EngineMessenger m = messenger(Robolectric.buildActivity(MainActivity.class).setup());
        // The home widgets channel is left out of this loop.
        for (String channel : List.of(SHARES, LINKS, IDENTITY, SETTINGS)) {
            // The channel name is the assertion message, so a failure names the channel.
            assertTrue(channel, m.call(channel, "nope", null).notImplemented);
        }
    }
}
