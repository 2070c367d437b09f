/*
 * Builds in code the configuration screen for one home screen widget. It reads the widget id from
 * the launch intent and finishes at once unless the id belongs to a provider in this package. It
 * then derives the widget kind from the provider class and lays out radio groups in a scroll view.
 * The groups are seeded from the widget's saved WidgetSettings and labelled from the stored
 * dashboard when there is one. The groups and the kind are handed to a SaveListener on the Save
 * button. The static helpers take the activity as an argument so they can use its strings and dp
 * conversion.
 */
package com.rentatix.admin.homewidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentatix.admin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Arguments;
import unnamed.CollectionUtils;
import unnamed.CommandStore;
import unnamed.CompanyState;
import unnamed.ErrorResult;
import unnamed.Holder;
import unnamed.Lists;
import unnamed.Pair;
import unnamed.SaveListener;
import unnamed.SizeHints;
import unnamed.Strings;
import unnamed.WidgetSettings;
import unnamed.WidgetState;
import unnamed.WidgetStore;

/**
 * Per-widget settings: company, and depending on the widget kind the period,
 * the figure and whether amounts are hidden.
 */
public final class WidgetConfigureActivity extends Activity {
    public static final int STABLE;

    static {
        STABLE = 0;
    }

    /**
     * Starts invalid and is replaced in onCreate by the launch extra.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that finishing early, or leaving without saving, reports cancellation to
        // the widget host.
        setResult(RESULT_CANCELED);
        Object result;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getInt yields an Integer here, and the branches below yield null when there
                    // is no intent or no extras. A thrown exception becomes an ErrorResult, which
                    // is then treated like null.
                    result = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable th) {
            result = new ErrorResult(th);
        }
        Integer extraId = (Integer) (result instanceof ErrorResult ? null : result);
        this.widgetId = extraId != null ? extraId.intValue() : AppWidgetManager.INVALID_APPWIDGET_ID;
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        // getAppWidgetInfo gives null for an id the manager does not know, so invalid or unknown
        // ids end here, as do widgets owned by another package.
        if (appWidgetInfo == null || !Strings.equal(appWidgetInfo.provider.getPackageName(), getPackageName())) {
            finish();
            return;
        }
        String className = appWidgetInfo.provider.getClassName();
        // Any class name other than the snapshot and attention providers maps to "timer".
        String kind =
                Strings.equal(className, SnapshotWidgetProvider.class.getName()) ? "snapshot" : Strings.equal(className, AttentionWidgetProvider.class.getName()) ? "attention" : "timer";
        setTitle(R.string.widget_settings_title);
        WidgetState dashboard = CommandStore.load(this);
        WidgetSettings settings = WidgetStore.load(this, widgetId);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 20dp on the sides and 16dp at top and bottom.
        linearLayout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(16));
        addSectionHeader(linearLayout, this, R.string.widget_settings_company);
        // "Current company" comes first, then the signed-in companies.
        List currentCompany = Lists.of(new Pair("", getString(R.string.widget_settings_current_company)));
        Iterable companies = dashboard != null ? dashboard.companies : null;
        // With no dashboard or no companies, only the "Current company" option is offered.
        if (companies == null) {
            companies = Lists.EMPTY;
        }
        ArrayList companyOptions = new ArrayList(SizeHints.sizeOrDefault(companies));
        // Each option's value is the company id and its label is the company name. The
        // current-company option uses the empty string as its value.
        for (CompanyState company : (Iterable<CompanyState>) companies) {
            companyOptions.add(new Pair(company.id, company.name));
        }
        RadioGroup companyGroup = addOptions(this, linearLayout, CollectionUtils.plus(currentCompany, companyOptions), settings.companyId);
        final Holder periodHolder = new Holder();
        // periodHolder and figureHolder are filled only for snapshot, and hideHolder only for non-timer kinds.
        // SaveListener always receives all three.
        final Holder figureHolder = new Holder();
        if (kind.equals("snapshot")) {
            addSectionHeader(linearLayout, this, R.string.widget_settings_period);
            Iterable<String> periods = WidgetSettings.PERIODS;
            ArrayList periodOptions = new ArrayList(SizeHints.sizeOrDefault(periods));
            for (String period : periods) {
                // "last30_days" gets the 30-day label and "this_year" the year label; every other
                // period falls through to the month label.
                int labelId = R.string.widget_last_30_days;
                if (!Strings.equal(period, "last30_days")) {
                    labelId = Strings.equal(period, "this_year") ? R.string.widget_this_year : R.string.widget_this_month;
                }
                // The period value also serves as the key for the dashboard label lookup.
                periodOptions.add(new Pair(period, orDefault(dashboard, this, period, labelId)));
            }
            periodHolder.value = addOptions(this, linearLayout, periodOptions, settings.period);
            addSectionHeader(linearLayout, this, R.string.widget_settings_figure);
            // Fixed order. If settings.figure matches none of these, "outstanding" is checked.
            figureHolder.value = addOptions(this, linearLayout, Arguments.asList(new Pair[]{new Pair("outstanding", orDefault(dashboard, this, "outstanding", R.string.widget_outstanding)), new Pair("invoices", orDefault(dashboard, this, "invoices", R.string.widget_invoices)), new Pair("payments", orDefault(dashboard, this, "payments", R.string.widget_payments)), new Pair("expenses", orDefault(dashboard, this, "expenses", R.string.widget_expenses))}), settings.figure);
            TextView figureHelp = new TextView(this);
            figureHelp.setText(R.string.widget_settings_figure_help);
            figureHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            linearLayout.addView(figureHelp);
        }
        final Holder hideHolder = new Holder();
        if (!kind.equals("timer")) {
            addSectionHeader(linearLayout, this, R.string.widget_settings_hide_amounts);
            // If settings.hideAmounts matches none of the three values, "auto" is checked because
            // it is the first option.
            hideHolder.value = addOptions(this, linearLayout, Arguments.asList(new Pair[]{new Pair("auto", getString(R.string.widget_settings_hide_auto)), new Pair("on", getString(R.string.widget_settings_on)), new Pair("off", getString(R.string.widget_settings_off))}), settings.hideAmounts);
            TextView hideHelp = new TextView(this);
            hideHelp.setText(R.string.widget_settings_hide_help);
            hideHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            linearLayout.addView(hideHelp);
        }
        Button button = new Button(this);
        button.setText(R.string.widget_settings_save);
        // The company group is passed directly because it exists for every kind. The other groups
        // go through holders that may stay empty.
        button.setOnClickListener(new SaveListener(this, companyGroup, periodHolder, settings, figureHolder, hideHolder, kind));
        linearLayout.addView(button);
        ScrollView scrollView = new ScrollView(this);
        // Touches are discarded while another visible window obscures this one.
        scrollView.setFilterTouchesWhenObscured(true);
        scrollView.addView(linearLayout);
        setContentView(scrollView);
    }

    /** Headers get 16dp of space above and 4dp below. */
    public static final void addSectionHeader(LinearLayout linearLayout, WidgetConfigureActivity activity, int textId) {
        // The method is static, so the activity is passed in for the context and for dpToPx.
        TextView textView = new TextView(activity);
        textView.setText(textId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        textView.setPadding(0, activity.dpToPx(16), 0, activity.dpToPx(4));
        linearLayout.addView(textView);
    }

    /** Adds a radio group of (value, label) pairs; the option matching {@code checkedValue}, else the first, is checked. */
    public static final RadioGroup addOptions(WidgetConfigureActivity activity, LinearLayout linearLayout, List options, String checkedValue) {
        RadioGroup radioGroup = new RadioGroup(activity);
        for (Pair pair : (List<Pair>) options) {
            String value = (String) pair.first;
            String label = (String) pair.second;
            RadioButton radioButton = new RadioButton(activity);
            // Each button needs its own id, because RadioGroup tracks the checked child by id and
            // getSelectedValue looks the button up by that id. The option's value is carried in
            // the tag.
            radioButton.setId(View.generateViewId());
            radioButton.setText(label);
            radioButton.setTag(value);
            radioButton.setChecked(Strings.equal(value, checkedValue));
            radioGroup.addView(radioButton);
        }
        // -1 means nothing is checked. An empty option list leaves an empty group with nothing
        // checked.
        if (radioGroup.getCheckedRadioButtonId() == -1 && radioGroup.getChildCount() > 0) {
            View childAt = radioGroup.getChildAt(0);
            ((RadioButton) childAt).setChecked(true);
        }
        linearLayout.addView(radioGroup);
        return radioGroup;
    }

    /** Label from the app's settings if present, else the bundled string. */
    public static final String orDefault(WidgetState settings, WidgetConfigureActivity activity, String key, int resId) {
        if (settings != null) {
            // The bundled string is resolved here as well, so the dashboard lookup gets it as its
            // fallback.
            String string = activity.getString(resId);
            return settings.text(key, string);
        }
        return activity.getString(resId);
    }

    /**
     * Returns the checked button's String tag. It returns the empty string when nothing is checked
     * or the tag is not a String.
     */
    public static final String getSelectedValue(RadioGroup radioGroup) {
        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        Object tag = radioButton != null ? radioButton.getTag() : null;
        String value = tag instanceof String ? (String) tag : null;
        return value == null ? "" : value;
    }

    public final int dpToPx(int dp) {
        // The cast truncates. For example, 20dp at density 2.625 is 52.5, which gives 52px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
