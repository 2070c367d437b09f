/*
 * Robolectric tests of the widget settings screen. open() writes a two-company dashboard with one
 * translated string and, when a provider is given, binds the widget id to it. It then launches the
 * activity with that id through setup(). save() checks radio buttons by their tags, taps the first
 * plain Button and waits for the update executor and the main looper, so the redraw has finished.
 * The tests then read the stored WidgetSettings, the activity result and the drawn widget.
 */
package com.rentatix.admin.homewidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentatix.admin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CommandStore;
import unnamed.WidgetSettings;
import unnamed.WidgetStore;
import unnamed.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one company entry with dashboard access and figures in the given currency: an
     * outstanding amount of 12 across one unpaid invoice.
     */
    private static String company(String id, String name, String currency) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"canViewDashboard\":true,\"figures\":{\"inCurrency\":\""
                + currency + "\",\"outstanding\":{\"amount\":{\"text\":\"12\"},\"unpaidCount\":1}}}";
    }

    private WidgetConfigureActivity open(int id, ComponentName provider) {
        // The strings map gives the label for this_year, and a is the active company.
        CommandStore.INSTANCE.write(app, "{\"v\":1,\"signedIn\":true,\"userId\":\"u\",\"activeCompanyId\":\"a\","
                + "\"strings\":{\"this_year\":\"Dieses Jahr\"},\"companies\":[" + company("a", "Alpha", "EUR") + ","
                + company("b", "Beta", "USD") + "]}");
        // A null provider leaves the id unbound, which is the unknown-widget case.
        if (provider != null) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = provider;
            shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
        }
        Intent intent = new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // The class is compared exactly, so a subclass is not counted. RadioButton extends Button,
        // so this is what lets views(root, Button.class) find only plain buttons.
        if (root.getClass() == type) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Checks the options with these values, taps Save and lets the queued redraw finish. */
    private static void save(WidgetConfigureActivity activity, String... values) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (String value : values) {
            ((RadioButton) root.findViewWithTag(value)).setChecked(true);
        }
        // Save is the first plain Button in tree order; radio buttons are not counted, as views
        // matches the exact class.
        views(root, Button.class).get(0).performClick();
        WidgetUpdater.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertClosed(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void saveStoresTheCheckedChoicesAndRedrawsTheSnapshot() throws Exception {
        WidgetConfigureActivity activity = open(7, new ComponentName(app, SnapshotWidgetProvider.class));
        View root = activity.getWindow().getDecorView();
        // The snapshot widget offers four groups, matching the four values checked in save below:
        // company, period, figure and hiding of amounts.
        assertEquals(4, views(root, RadioGroup.class).size());
        // The option label comes from the dashboard's strings map, not from app resources.
        assertEquals("Dieses Jahr", ((TextView) root.findViewWithTag("this_year")).getText().toString());

        save(activity, "b", "this_year", "invoices", "off");

        WidgetSettings saved = WidgetStore.load(app, 7);
        // The four stored fields are joined with slashes so that one comparison checks them all.
        assertEquals("b/this_year/invoices/off", saved.companyId + "/" + saved.period + "/" + saved.figure + "/" + saved.hideAmounts);
        ShadowActivity shadow = shadowOf(activity);
        assertClosed(activity, Activity.RESULT_OK);
        // The result intent must echo the widget id for the launcher to accept the configuration.
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View drawn = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7);
        String label = ((TextView) drawn.findViewById(R.id.label)).getText().toString();
        // Company b was chosen and its figures are in USD, so the redraw used the new settings.
        assertTrue(label, label.contains("USD"));
    }

    @Test
    public void timerOffersTheCompanyOnlyAndKeepsTheOtherChoices() throws Exception {
        // Settings saved beforehand, so the test can check that fields the timer screen does not
        // show survive a save.
        WidgetStore.save(app, 9, new WidgetSettings("a", "this_year", "invoices", "on"));
        WidgetConfigureActivity activity = open(9, new ComponentName(app, TimerWidgetProvider.class));
        List<View> groups = views(activity.getWindow().getDecorView(), RadioGroup.class);
        assertEquals(1, groups.size());
        RadioGroup companies = (RadioGroup) groups.get(0);
        // Two companies plus one more option, whose tag is the value checked in the save call
        // below.
        assertEquals(3, companies.getChildCount());
        assertTrue(((RadioButton) companies.findViewWithTag("a")).isChecked());

        save(activity, "");

        WidgetSettings saved = WidgetStore.load(app, 9);
        // Only the company changes; period, figure and hideAmounts keep the values saved at the
        // start.
        assertEquals("/this_year/invoices/on", saved.companyId + "/" + saved.period + "/" + saved.figure + "/" + saved.hideAmounts);
        assertClosed(activity, Activity.RESULT_OK);
    }

    @Test
    public void foreignOrUnknownWidgetIdCancels() {
        // An id bound to another app's provider, and an id bound to nothing, both close the screen
        // with RESULT_CANCELED.
        assertClosed(open(5, new ComponentName("com.other.app", "com.other.app.Widget")), Activity.RESULT_CANCELED);
        assertClosed(open(6, null), Activity.RESULT_CANCELED);
    }
}
