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

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stays canceled unless saving changes it, so leaving early reports cancellation to the
        // widget host.
        setResult(RESULT_CANCELED);
        Object result;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    result = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable th) {
            // A failure while reading the extras is treated like a missing id.
            result = new ErrorResult(th);
        }
        Integer num = (Integer) (result instanceof ErrorResult ? null : result);
        this.widgetId = num != null ? num.intValue() : AppWidgetManager.INVALID_APPWIDGET_ID;
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        // A missing, invalid or other-package widget id ends the activity with the canceled
        // result.
        if (appWidgetInfo == null || !Strings.equal(appWidgetInfo.provider.getPackageName(), getPackageName())) {
            finish();
            return;
        }
        String className = appWidgetInfo.provider.getClassName();
        // Any provider class other than snapshot or attention is treated as "timer".
        String str =
                Strings.equal(className, SnapshotWidgetProvider.class.getName()) ? "snapshot" : Strings.equal(className, AttentionWidgetProvider.class.getName()) ? "attention" : "timer";
        setTitle(R.string.widget_settings_title);
        WidgetState settingsRead = CommandStore.load(this);
        WidgetSettings widgetState = WidgetStore.load(this, widgetId);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(16));
        addSectionHeader(linearLayout, this, R.string.widget_settings_company);
        // "Current company" comes first, then the signed-in companies.
        List currentCompany = Lists.of(new Pair("", getString(R.string.widget_settings_current_company)));
        Iterable companies = settingsRead != null ? settingsRead.companies : null;
        // With no settings or no companies, only the "Current company" option is offered.
        if (companies == null) {
            companies = Lists.EMPTY;
        }
        ArrayList companyOptions = new ArrayList(SizeHints.sizeOrDefault(companies));
        for (CompanyState company : (Iterable<CompanyState>) companies) {
            companyOptions.add(new Pair(company.id, company.name));
        }
        // The stored companyId is pre-checked. If no option matches it, addOptions checks "Current
        // company".
        RadioGroup radioGroupAddOptions = addOptions(this, linearLayout, CollectionUtils.plus(currentCompany, companyOptions), widgetState.companyId);
        final Holder holder = new Holder();
        // holder and holder2 are filled only for snapshot, and holder3 only for non-timer kinds.
        // SaveListener always receives all three.
        final Holder holder2 = new Holder();
        if (str.equals("snapshot")) {
            addSectionHeader(linearLayout, this, R.string.widget_settings_period);
            Iterable<String> iterable = WidgetSettings.PERIODS;
            ArrayList arrayList = new ArrayList(SizeHints.sizeOrDefault(iterable));
            for (String str2 : iterable) {
                int i2 = R.string.widget_last_30_days;
                // "last30_days" and "this_year" get their own labels. Any other period falls back
                // to the "this month" label.
                if (!Strings.equal(str2, "last30_days")) {
                    i2 = Strings.equal(str2, "this_year") ? R.string.widget_this_year : R.string.widget_this_month;
                }
                arrayList.add(new Pair(str2, orDefault(settingsRead, this, str2, i2)));
            }
            holder.value = addOptions(this, linearLayout, arrayList, widgetState.period);
            addSectionHeader(linearLayout, this, R.string.widget_settings_figure);
            // Fixed order. If widgetState.figure matches none of these, "outstanding" is checked.
            holder2.value = addOptions(this, linearLayout, Arguments.asList(new Pair[]{new Pair("outstanding", orDefault(settingsRead, this, "outstanding", R.string.widget_outstanding)), new Pair("invoices", orDefault(settingsRead, this, "invoices", R.string.widget_invoices)), new Pair("payments", orDefault(settingsRead, this, "payments", R.string.widget_payments)), new Pair("expenses", orDefault(settingsRead, this, "expenses", R.string.widget_expenses))}), widgetState.figure);
            TextView textView = new TextView(this);
            textView.setText(R.string.widget_settings_figure_help);
            textView.setTextSize(2, 12.0f);
            linearLayout.addView(textView);
        }
        final Holder holder3 = new Holder();
        // Attention and snapshot widgets can hide amounts. The timer never offers this.
        if (!str.equals("timer")) {
            addSectionHeader(linearLayout, this, R.string.widget_settings_hide_amounts);
            holder3.value = addOptions(this, linearLayout, Arguments.asList(new Pair[]{new Pair("auto", getString(R.string.widget_settings_hide_auto)), new Pair("on", getString(R.string.widget_settings_on)), new Pair("off", getString(R.string.widget_settings_off))}), widgetState.hideAmounts);
            TextView textView2 = new TextView(this);
            textView2.setText(R.string.widget_settings_hide_help);
            textView2.setTextSize(2, 12.0f);
            linearLayout.addView(textView2);
        }
        Button button = new Button(this);
        button.setText(R.string.widget_settings_save);
        button.setOnClickListener(new SaveListener(this, radioGroupAddOptions, holder, widgetState, holder2, holder3, str));
        linearLayout.addView(button);
        ScrollView scrollView = new ScrollView(this);
        // Touches are ignored while another window covers this one, so an overlay cannot pass taps
        // through to Save.
        scrollView.setFilterTouchesWhenObscured(true);
        scrollView.addView(linearLayout);
        setContentView(scrollView);
    }

    /**
     * Unit 2 is TypedValue.COMPLEX_UNIT_SP. Headers get 16dp of space above and 4dp below.
     */
    public static final void addSectionHeader(LinearLayout linearLayout, WidgetConfigureActivity activity, int i) {
        TextView textView = new TextView(activity);
        textView.setText(i);
        textView.setTextSize(2, 13.0f);
        textView.setPadding(0, activity.dpToPx(16), 0, activity.dpToPx(4));
        linearLayout.addView(textView);
    }

    /** Adds a radio group of (value, label) pairs; the option matching {@code str}, else the first, is checked. */
    public static final RadioGroup addOptions(WidgetConfigureActivity activity, LinearLayout linearLayout, List list, String str) {
        RadioGroup radioGroup = new RadioGroup(activity);
        for (Pair pair : (List<Pair>) list) {
            String strComponent1 = (String) pair.first;
            String strComponent2 = (String) pair.second;
            RadioButton radioButton = new RadioButton(activity);
            // RadioGroup tracks the checked button by view id, so each button needs a unique id.
            radioButton.setId(View.generateViewId());
            radioButton.setText(strComponent2);
            // The tag carries the option value. getSelectedValue reads it back.
            radioButton.setTag(strComponent1);
            radioButton.setChecked(Strings.equal(strComponent1, str));
            radioGroup.addView(radioButton);
        }
        // -1 means nothing is checked. An empty list leaves the group with nothing checked.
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
            String string = activity.getString(resId);
            return settings.text(key, string);
        }
        return activity.getString(resId);
    }

    /**
     * Returns "" when nothing is checked or the tag is not a String.
     */
    public static final String getSelectedValue(RadioGroup radioGroup) {
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        Object obj = radioButton != null ? radioButton.getTag() : null;
        String string = obj instanceof String ? (String) obj : null;
        return string == null ? "" : string;
    }

    public final int dpToPx(int i) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the cast truncates. For example, 20dp at
        // density 2.625 is 52.5, which gives 52px.
        return (int) TypedValue.applyDimension(1, i, getResources().getDisplayMetrics());
    }
}
