/*
 * Draws the app's home-screen widgets into RemoteViews and keeps them current. Work can be queued
 * through enqueueUpdate, which hands a DeferredTask to the single background executor.
 * updateWidgets walks each requested kind, loads the shared WidgetState from CommandStore and each
 * widget's WidgetSettings from WidgetStore, and either uses a ready status view or lays out the
 * snapshot and attention widgets here; timer widgets go to WidgetSupport. Every redraw ends in
 * scheduleRolloverAlarm, which keeps one broadcast pending for the next snapshot expiry, reload
 * time or the minute after midnight. buildWidgetState reports which kinds, companies and periods
 * the placed widgets use, and the helpers handle dates, placeholders, deep links and text colors.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.rentatix.admin.DeepLinkReceiverActivity;
import com.rentatix.admin.R;
import com.rentatix.admin.homewidgets.AttentionWidgetProvider;
import com.rentatix.admin.homewidgets.SnapshotWidgetProvider;
import com.rentatix.admin.homewidgets.TimerWidgetProvider;
import com.rentatix.admin.homewidgets.WidgetRolloverReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the class is used as a set of widget routines rather than as an
 * object with state of its own.
 */
public abstract class WidgetUpdater {

/** All supported widget kinds. */
public static final List widgetKinds = Arguments.asList(new String[]{"snapshot", "attention", "timer"});

/** Single background thread on which widget updates are queued. */
public static final ExecutorService executor = Executors.newSingleThreadExecutor();

// region Update State

/**
 * Describes the placed widgets: the kinds that have at least one widget, the companies the
 * widgets show and the periods chosen on snapshot widgets.
 */
public static Map buildWidgetState(Context context) {
    // Only kinds that have at least one placed widget are added, and they keep the widgetKinds
    // order.
    ArrayList kinds = new ArrayList();
    // Linked sets drop repeats but keep first-seen order: two snapshot widgets on company c1 with
    // periods p1 and p2, plus an attention widget on c1, give companyIds [c1] and periods [p1,
    // p2].
    Set companyIds = new LinkedHashSet();
    Set periods = new LinkedHashSet();

    for (String kind : (List<String>) widgetKinds) {
        final int[] ids = getWidgetIds(context, kind);

        if (ids.length == 0) {
            continue;
        }

        kinds.add(kind);

        for (int widgetId : ids) {
            // Settings are read per widget id, so every placed widget of a kind contributes its
            // own company and, for snapshot widgets, its own period.
            WidgetSettings settings = WidgetStore.load(context, widgetId);
            String companyId = settings.companyId;

            // An empty company id is left out rather than reported as a company.
            if (companyId.length() > 0) {
                companyIds.add(companyId);
            }

            // Periods matter only to snapshot widgets; attention and timer widgets never add one.
            if (kind.equals("snapshot")) {
                periods.add(settings.period);
            }
        }
    }

    // The result holds exactly three entries, kinds, companyIds and periods, each a list; when
    // nothing is placed all three lists are empty.
    Pair[] pairs = new Pair[3];
    pairs[0] = new Pair("kinds", kinds);
    pairs[1] = new Pair("companyIds", CollectionUtils.toList(companyIds));
    pairs[2] = new Pair("periods", CollectionUtils.toList(periods));
    return MapUtils.fromPairs(pairs);
}

// endregion

// region Render

/**
 * Re-renders the placed widgets of the given kinds (all kinds when {@code kinds} is null),
 * then reschedules the rollover alarm.
 */
public static void updateWidgets(Context context, Set kinds) {
    // One manager instance serves the size lookups and the final updateAppWidget calls for every
    // kind in this pass.
    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    final Iterable targetKinds;

    // A null set means every kind in widgetKinds; a non-null set is walked as given, so an unknown
    // name just yields no widget ids and is skipped.
    if (kinds != null) {
        targetKinds = kinds;
    } else {
        targetKinds = CollectionUtils.copyOf(widgetKinds);
    }

    // Kinds without placed widgets are skipped
    for (String kind : (Iterable<String>) targetKinds) {
        // Ids come from the provider class registered for the kind, so a kind with no widget on
        // the home screen costs nothing beyond this lookup.
        final int[] ids = getWidgetIds(context, kind);

        if (ids.length == 0) {
            continue;
        }

        switch (kind) {
        case "snapshot": {
            // The state is loaded once per kind and shared by all widgets of that kind in this
            // pass.
            WidgetState state = CommandStore.load(context);

            for (int widgetId : ids) {
                WidgetSettings settings = WidgetStore.load(context, widgetId);
                String metric = settings.figure;
                // A non-null result from buildStatusView is pushed as-is; the snapshot layout
                // below is drawn only when it returns null.
                RemoteViews views = WidgetLayout.buildStatusView(context, state, settings, widgetId, true);

                if (views == null) {
                    // The company is looked up from the widget's own settings, and its id is what
                    // every deep link from this widget carries.
                    CompanyState company = state.findCompany(settings.companyId);
                    final String companyId = company.id;
                    CompanySnapshot snapshot = company.snapshot;

                    // Without a snapshot the widget falls through to the placeholder built at the
                    // end of this branch.
                    if (snapshot != null) {
                        views = new RemoteViews(context.getPackageName(), R.layout.widget_snapshot);

                        // Mirror the layout for right-to-left locales.
                        views.setInt(android.R.id.background, "setLayoutDirection", state.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

                        // Per-widget amount hiding overrides the global setting; any other value keeps it.
                        boolean hidden = state.hideAmounts;
                        final String hideAmounts = settings.hideAmounts;

                        if (WidgetSupport.equalsText(hideAmounts, "on")) {
                            hidden = true;
                        } else if (WidgetSupport.equalsText(hideAmounts, "off")) {
                            hidden = false;
                        }

                        // The period is looked up by the key chosen in the widget's settings and
                        // is null when the snapshot has no entry under that key; every later use
                        // of period checks for that.
                        PeriodSummary period = (PeriodSummary) snapshot.periods.get(settings.period);
                        Pair size = WidgetLayout.sizeOf(context, appWidgetManager, widgetId);
                        final int width = ((Number) size.first).intValue();
                        final int height = ((Number) size.second).intValue();
                        // Padding is taken off both sides: a widget 250 wide with padding 16
                        // leaves 218 for text, and the same holds for the height.
                        final float availableWidth = width - WidgetLayout.padding(context) * 2.0F;
                        final float availableHeight = height - WidgetLayout.padding(context) * 2.0F;

                        // Payments come only from the chosen period, so with no period the period
                        // row has no figure.
                        final Figure payments = (period == null) ? null : period.payments;
                        String periodLabel;

                        if (period == null) {
                            periodLabel = null;
                        } else {
                            // The localized word uses "payments" as its key in the state text,
                            // with the string resource as the other source.
                            String paymentsLabel = Texts.localized(context, R.string.widget_payments, state, "payments");

                            String periodName;
                            // Once today's epoch day passes the period's end day the rollover
                            // label is used: end day 100 and today 101 picks rolloverLabel, while
                            // today 100 still shows label. An end date that does not parse keeps
                            // label.
                            Long labelEndDay = parseDateToEpochDay(period.endDate);

                            if (labelEndDay == null) {
                                periodName = period.label;
                            } else {
                                long endDayValue = labelEndDay;

                                if (todayEpochDay() > endDayValue) {
                                    periodName = period.rolloverLabel;
                                } else {
                                    periodName = period.label;
                                }
                            }

                            // The label reads as the payments word, a middle dot, then the period
                            // name.
                            periodLabel = paymentsLabel + " \u00b7 " + periodName;
                        }

                        // These two strings are built even when the period row will not show; they
                        // only reach the views inside the period-row block near the end.
                        String paymentsAmount = Formatting.formatAmount(hidden, payments != null ? payments.amount : null, false);
                        String paymentsTrend = Formatting.formatTrend(hidden, payments);

                        // Whether the period label, amount and trend fit on one line.
                        boolean inline;

                        // The period row is inline when label, amount and trend fit side by side:
                        // a label 90 wide (+8), an amount 60 wide and a trend 40 wide (+6) total
                        // 204, which fits in 218 but not in 200.
                        if (periodLabel != null) {
                            Typeface typeface = Typeface.DEFAULT;
                            float labelWidth = WidgetLayout.textWidth(context, periodLabel, 13.0F, typeface) + 8.0F;
                            float amountEnd = WidgetLayout.textWidth(context, paymentsAmount, 16.0F,
                                    WidgetLayout.amountTypeface()) + labelWidth;
                            float trendWidth;

                            // An empty trend adds no width and no gap.
                            if (paymentsTrend.length() == 0) {
                                trendWidth = 0.0F;
                            } else {
                                trendWidth = WidgetLayout.textWidth(context, paymentsTrend, 13.0F, typeface) + 6.0F;
                            }

                            inline = amountEnd + trendWidth <= availableWidth;
                        } else {
                            // With no period label there is nothing to lay out inline, so the
                            // stacked form is assumed.
                            inline = false;
                        }

                        float periodRowHeight;

                        // No period means no row height at all.
                        if (period == null) {
                            periodRowHeight = 0.0F;
                        } else {
                            float rowContentHeight;

                            // Inline, the row is as tall as the taller of its two text lines;
                            // stacked, the label line sits above the amount line and both heights
                            // are added.
                            if (inline) {
                                rowContentHeight = Math.max(WidgetLayout.textLineHeight(context, 13.0F, null, 12),
                                        WidgetLayout.textLineHeight(context, 16.0F, WidgetLayout.amountTypeface(), 4));
                            } else {
                                float periodLabelHeight = WidgetLayout.textLineHeight(context, 13.0F, null, 12);
                                rowContentHeight = WidgetLayout.textLineHeight(context, 16.0F,
                                        WidgetLayout.amountTypeface(), 4) + periodLabelHeight;
                            }

                            // The 12 added here is the row's own vertical spacing on top of its
                            // text.
                            periodRowHeight = 12.0F + rowContentHeight;
                        }

                        // The label and caption are both single 13-size lines, and the footer is
                        // an 11-size line; these three heights feed the room checks below.
                        float labelHeight = WidgetLayout.textLineHeight(context, 13.0F, null, 12);
                        float captionLineHeight = WidgetLayout.textLineHeight(context, 13.0F, null, 12);
                        float footerHeight = WidgetLayout.textLineHeight(context, 11.0F, null, 12);

                        // The period row is shown only on wide widgets with room for it.
                        final boolean showPeriodRow = width >= 220
                                && Formatting.heroLineHeight(context, 24) + (labelHeight + 2.0F) + captionLineHeight
                                + periodRowHeight + footerHeight <= availableHeight;

                        Pair heroFigure;

                        // Without a period row, the hero shows a period figure instead of the
                        // outstanding total: invoices or expenses when chosen, and payments for
                        // any other metric except "outstanding". With a period row, no period, or
                        // metric "outstanding", heroFigure stays null and the hero shows the outstanding
                        // total.
                        if (!showPeriodRow && !WidgetSupport.equalsText(metric, "outstanding") && period != null) {
                            if (WidgetSupport.equalsText(metric, "invoices")) {
                                heroFigure = new Pair(period.invoices, "invoices");
                            } else if (WidgetSupport.equalsText(metric, "expenses")) {
                                heroFigure = new Pair(period.expenses, "expenses");
                            } else {
                                heroFigure = new Pair(period.payments, "payments");
                            }
                        } else {
                            heroFigure = null;
                        }

                        // groupHeight is the stacked layout without a period row and with the hero
                        // at its smallest size of 20; the compact check and the past-due bar check
                        // both compare it against the widget height.
                        float labelBlock = labelHeight + 2.0F;
                        final float groupHeight = Formatting.heroLineHeight(context, 20) + labelBlock
                                + captionLineHeight + footerHeight;

                        // Too short for the stacked layout: everything goes on a single line.
                        final boolean compact = !showPeriodRow && groupHeight > height - 8;

                        // The outstanding summary drives the hero, caption and bar when no period
                        // figure takes the hero.
                        OutstandingSummary outstanding = snapshot.outstanding;
                        Double pastDueRatio;

                        // The bar appears only for the outstanding hero in the plain stacked
                        // layout: a ratio must exist, there must be no period row, no compact line
                        // and no period figure, and groupHeight plus the 8 the bar takes must
                        // still fit within height minus 8.
                        if (outstanding == null || (pastDueRatio = outstanding.pastDueRatio) == null || showPeriodRow
                                || compact || heroFigure != null || !(groupHeight + 8.0F <= height - 8)) {
                            pastDueRatio = null;
                        }

                        // Visibility is set before the progress so the bar is hidden whenever no
                        // ratio survives the checks above.
                        WidgetLayout.setVisible(views, R.id.past_due_bar, pastDueRatio != null);

                        if (pastDueRatio != null) {
                            double ratio = pastDueRatio;
                            // The ratio is clamped and scaled to a 0–1000 bar: 0.25 gives 250, and
                            // a tiny positive ratio such as 0.0004 rounds to 0 but is raised to 1
                            // so a non-zero share never shows as an empty bar.
                            int progress = (int) Math.round(Ratios.clampUnit(ratio) * 1000.0);

                            if (ratio > 0.0 && progress == 0) {
                                progress = 1;
                            }

                            views.setProgressBar(R.id.past_due_bar, 1000, progress, false);
                        }

                        // caption feeds the stacked caption view, while line collects the same
                        // facts for the single line used in compact mode.
                        SpannableStringBuilder caption = new SpannableStringBuilder();
                        SpannableStringBuilder line = new SpannableStringBuilder();

                        // deepLink is the target of the compact line, label is the heading word,
                        // amountText is formatted with the last formatAmount argument true, and
                        // amount is the hero's first choice before width checks.
                        String deepLink;
                        String label;
                        String amountText;
                        String amount;

                        // This branch shows a period figure in the hero; the else branch shows the
                        // outstanding total.
                        if (heroFigure != null) {
                            Figure figure = (Figure) heroFigure.first;
                            String section = (String) heroFigure.second;

                            int wordResId;

                            // The label word follows the section chosen above, with payments as
                            // the remaining case.
                            if (WidgetSupport.equalsText(section, "invoices")) {
                                wordResId = R.string.widget_invoices;
                            } else if (WidgetSupport.equalsText(section, "expenses")) {
                                wordResId = R.string.widget_expenses;
                            } else {
                                wordResId = R.string.widget_payments;
                            }

                            // The section name doubles as the key for the localized word.
                            label = Texts.localized(context, wordResId, state, section);
                            views.setTextViewText(R.id.label, label);
                            amountText = Formatting.formatAmount(hidden, figure != null ? figure.amount : null, true);
                            String trend = Formatting.formatTrend(hidden, figure);

                            // A trend is colored by its tone only when the figure carries a change
                            // value; otherwise it is appended plain. A middle dot then separates
                            // it from the period name.
                            if (trend.length() > 0) {
                                if ((figure != null ? figure.change : null) == null) {
                                    caption.append(trend);
                                } else {
                                    Formatting.appendColored(caption, context, trend, Formatting.toneColor(figure));
                                }

                                caption.append(" \u00b7 ");
                            }

                            // The period name is chosen with the same rule as for the period label
                            // above: once today passes the end day, the rollover label is used.
                            String thisLabel = period.label;
                            String nextLabel = period.rolloverLabel;
                            String endDate = period.endDate;
                            Long endDay = parseDateToEpochDay(endDate);
                            String periodName;

                            if (endDay != null) {
                                long endDayValue = endDay;

                                if (todayEpochDay() > endDayValue) {
                                    periodName = nextLabel;
                                } else {
                                    periodName = thisLabel;
                                }
                            } else {
                                periodName = thisLabel;
                            }

                            caption.append(periodName);

                            // In the single line the trend is always colored, using the muted ink
                            // when there is no change value.
                            if (trend.length() > 0) {
                                Formatting.appendColored(line, context, trend.concat(" \u00b7 "),
                                        (figure != null ? figure.change : null) == null ? R.color.widget_ink_muted
                                        : Formatting.toneColor(figure));
                            }

                            // thisLabel is replaced by the rollover label under the same end-day
                            // rule, so the line and the caption name the same period.
                            Long lineEndDay = parseDateToEpochDay(endDate);

                            if (lineEndDay != null) {
                                long endDayValue = lineEndDay;

                                if (todayEpochDay() > endDayValue) {
                                    thisLabel = nextLabel;
                                }
                            }

                            Formatting.appendColored(line, context, thisLabel, R.color.widget_ink_muted);

                            // A section of invoices gives the path /invoices; the hero opens it
                            // with request code widgetId * 100 + 1, e.g. 701 for widget 7.
                            deepLink = "/".concat(section);
                            views.setOnClickPendingIntent(R.id.hero,
                                    deepLink(context, "/".concat(section), companyId, widgetId * 100 + 1));
                            amount = amountText;
                        } else {
                            // An empty currency leaves the heading as the plain label; otherwise
                            // the "in :currency" template is filled, giving for example the label,
                            // a middle dot, then "in EUR".
                            String currency = snapshot.currency;
                            label = Texts.localized(context, R.string.widget_outstanding, state, "outstanding");

                            String heading;

                            if (currency.length() == 0) {
                                heading = label;
                            } else {
                                String currencyTemplate = state.text("widget_in_currency", "in :currency");
                                Map currencyValues = Collections.singletonMap("currency", currency);
                                heading = label + " \u00b7 " + applyPlaceholders(currencyTemplate, currencyValues);
                            }

                            views.setTextViewText(R.id.label, heading);
                            // amount passes !showPeriodRow as the last formatAmount argument and
                            // amountText always passes true; amountText becomes the hero text when
                            // amount is too wide at the minimum size.
                            amount = Formatting.formatAmount(hidden, outstanding != null ? outstanding.amount : null,
                                    !showPeriodRow);
                            amountText = Formatting.formatAmount(hidden,
                                    outstanding != null ? outstanding.amount : null, true);

                            // The unpaid caption is filled from the count placeholder, e.g. a
                            // template with :count and a count of 3 gives that template with 3 in
                            // place.
                            if (outstanding != null) {
                                String unpaidTemplate = Texts.localized(context, R.string.widget_unpaid_count, state,
                                        "unpaid_count_label");
                                Map unpaidValues = Collections.singletonMap("count", String.valueOf(outstanding.count));
                                caption.append(applyPlaceholders(unpaidTemplate, unpaidValues));

                                Integer pastDueCount = outstanding.pastDueCount;

                                // Past-due details appear only for a positive count; a count of 20
                                // shows as "20" when the summary is exact and "20+" when it is
                                // not.
                                if (pastDueCount != null && pastDueCount.intValue() > 0) {
                                    String countText = outstanding.exact ? String.valueOf(pastDueCount.intValue())
                                            : pastDueCount + "+";
                                    String pastDueTemplate = Texts.localized(context, R.string.widget_past_due_count,
                                            state, "past_due_count_label");
                                    Map countValues = Collections.singletonMap("count", countText);
                                    // The warning sign prefix marks the past-due text in both the
                                    // line and the caption.
                                    String pastDueText = "\u26a0\ufe0e ".concat(applyPlaceholders(pastDueTemplate,
                                            countValues));
                                    // The line gets the past-due text before the amount is added
                                    // to it; only the caption gets the amount after a middle dot.
                                    Formatting.appendColored(line, context, pastDueText, R.color.widget_bad);

                                    Amount pastDueAmount = outstanding.pastDueAmount;

                                    if (pastDueAmount != null) {
                                        String pastDueAmountText = Formatting.formatAmount(hidden, pastDueAmount, true);
                                        pastDueText = pastDueText + " \u00b7 " + pastDueAmountText;
                                    }

                                    caption.append(" \u00b7 ");
                                    Formatting.appendColored(caption, context, pastDueText, R.color.widget_bad);
                                    // The compact line opens the past-due invoice list when any
                                    // invoice is past due, and the unpaid list otherwise.
                                    deepLink = "/invoices?filter=past_due";
                                } else {
                                    deepLink = "/invoices?filter=unpaid";
                                }
                            } else {
                                deepLink = "/invoices?filter=unpaid";
                            }

                            // When no past-due text filled the line, it reuses the caption text in
                            // muted ink, so the compact line never loses the unpaid count.
                            if (line.length() == 0 && caption.length() > 0) {
                                String captionText = caption.toString();
                                Formatting.appendColored(line, context, captionText, R.color.widget_ink_muted);
                            }

                            // Request codes are widgetId * 100 plus a slot: 1 for the hero and 2
                            // for the caption, e.g. 701 and 702 for widget 7, so each tap target
                            // here gets its own pending intent.
                            int requestBase = widgetId * 100;
                            views.setOnClickPendingIntent(R.id.hero,
                                    deepLink(context, "/invoices?filter=unpaid", companyId, requestBase + 1));

                            Integer pastDue;
                            int pastDueTotal;

                            // A missing summary or count counts as zero, which sends the caption
                            // to the unpaid list.
                            if (outstanding != null && (pastDue = outstanding.pastDueCount) != null) {
                                pastDueTotal = pastDue;
                            } else {
                                pastDueTotal = 0;
                            }

                            views.setOnClickPendingIntent(R.id.caption,
                                    deepLink(context,
                                            pastDueTotal > 0 ? "/invoices?filter=past_due" : "/invoices?filter=unpaid",
                                            companyId, requestBase + 2));
                        }

                        // The caption text is set in both branches from the builder filled above.
                        views.setTextViewText(R.id.caption, caption);
                        setTextColor(context, views, R.id.caption, R.color.widget_ink_muted);

                        // The hero minimum is 24 with a period row and 20 without, matching the
                        // sizes used for showPeriodRow and groupHeight above.
                        int minHeroSize = showPeriodRow ? 24 : 20;
                        // Label block and footer are always part of the stacked layout; the period
                        // row and bar are added below only when shown.
                        float fixedHeight = labelBlock + footerHeight;

                        // Without a period row its measured height must not take space from the
                        // hero.
                        if (!showPeriodRow) {
                            periodRowHeight = 0.0F;
                        }

                        // For example, label block 20, footer 16, no period row and the bar shown
                        // give a used height of 44.
                        float usedHeight = fixedHeight + periodRowHeight + (pastDueRatio != null ? 8.0F : 0.0F);

                        // Caption wraps to two lines only when both lines fit.
                        int captionLines;

                        // An empty caption gets no lines; two lines are allowed only when the text
                        // wraps and, after two caption lines, the hero still fits at its minimum
                        // size.
                        if (caption.length() == 0) {
                            captionLines = 0;
                        } else if (WidgetLayout.wrapTextLines(context, caption, 13.0F, availableWidth) > 1
                                && availableHeight - usedHeight - 2.0F * captionLineHeight
                                >= Formatting.heroLineHeight(context, minHeroSize)) {
                            captionLines = 2;
                        } else {
                            captionLines = 1;
                        }

                        // The view never gets a limit below one line; a caption with no lines is
                        // hidden on the next line instead.
                        views.setInt(R.id.caption, "setMaxLines", captionLines < 1 ? 1 : captionLines);
                        WidgetLayout.setVisible(views, R.id.caption, captionLines > 0);

                        // captionHeight is what the caption takes from the height left for the
                        // hero.
                        float captionHeight = captionLines * captionLineHeight;
                        // heroSpace is the height left for the hero once label, footer, period
                        // row, bar and caption are counted; the size search below must stay within
                        // it.
                        float heroSpace = availableHeight - usedHeight - captionHeight;

                        // Largest hero text size up to 30 whose line fits the remaining height.
                        IntIterator sizes = (IntIterator) new IntRange(minHeroSize, 30, 1).iterator();
                        // Every size from the minimum through 30 is tried and the last one whose
                        // line fits is kept: with heroSpace 40 and line heights of 38 at size 28
                        // and 41 at size 29, the result is 28.
                        Object largest = null;

                        while (sizes.hasNext()) {
                            Object candidate = sizes.next();

                            if (Formatting.heroLineHeight(context, ((Number) candidate).intValue()) <= heroSpace) {
                                largest = candidate;
                            }
                        }

                        Integer fitted = (Integer) largest;
                        int heroSize;

                        // When not even the minimum fits, the minimum is still used.
                        if (fitted != null) {
                            heroSize = fitted;
                        } else {
                            heroSize = minHeroSize;
                        }

                        // Hidden amounts show a four-character mask in place of both versions.
                        if (hidden) {
                            amount = "\u25cf\u25cf\u25cf\u25cf";
                            amountText = "\u25cf\u25cf\u25cf\u25cf";
                        }

                        // If even the minimum size is too wide for amount, amountText is used
                        // instead.
                        if (!(WidgetLayout.textWidth(context, amount, minHeroSize, Typeface.DEFAULT_BOLD)
                                <= availableWidth)) {
                            amount = amountText;
                        }

                        // Shrink the hero text until it fits the width.
                        for (; heroSize > minHeroSize; heroSize--) {
                            // Each step drops one size until the text fits the width or the
                            // minimum is reached, so the height-based choice above is only ever
                            // reduced.
                            if (WidgetLayout.textWidth(context, amount, heroSize, Typeface.DEFAULT_BOLD)
                                    <= availableWidth) {
                                break;
                            }
                        }

                        // The hero gets the text and size settled above; the amount style is
                        // applied after, with the hidden flag.
                        views.setTextViewText(R.id.hero, amount);
                        // The hero size is in sp.
                        views.setTextViewTextSize(R.id.hero, TypedValue.COMPLEX_UNIT_SP, heroSize);
                        WidgetLayout.applyAmountStyle(views, R.id.hero, state, hidden);

                        // The period row needs both room (showPeriodRow) and a period; otherwise it is
                        // hidden.
                        WidgetLayout.setVisible(views, R.id.period_row, showPeriodRow && period != null);

                        // The label goes to the top view when stacked and to the inline view when
                        // it fits on the amount line; exactly one of the two is visible.
                        if (showPeriodRow && period != null) {
                            int periodLabelId = R.id.period_label_top;
                            WidgetLayout.setVisible(views, R.id.period_label_top, !inline);
                            WidgetLayout.setVisible(views, R.id.period_label, inline);

                            if (inline) {
                                periodLabelId = R.id.period_label;
                            }

                            views.setTextViewText(periodLabelId, periodLabel);
                            views.setTextViewText(R.id.period_amount, paymentsAmount);
                            WidgetLayout.applyAmountStyle(views, R.id.period_amount, state, hidden);
                            views.setTextViewText(R.id.period_trend, paymentsTrend);
                            // An empty trend hides its view, and its color follows the tone of the
                            // payments figure.
                            WidgetLayout.setVisible(views, R.id.period_trend, paymentsTrend.length() > 0);
                            setTextColor(context, views, R.id.period_trend, Formatting.toneColor(payments));
                            // The period row opens /payments with request code widgetId * 100 + 3.
                            views.setOnClickPendingIntent(R.id.period_row,
                                    deepLink(context, "/payments", companyId, widgetId * 100 + 3));
                        }

                        // Stale when the data is old or the period has rolled over.
                        Long fetchedAt = snapshot.fetchedAt;
                        boolean stale;

                        // Data is stale when it has no fetch time, is older than 72 hours, or
                        // belongs to a period whose end day is before today; a fresh snapshot with
                        // no period or an unparseable end date is not stale.
                        if (fetchedAt != null && System.currentTimeMillis() - fetchedAt <= SNAPSHOT_LIFETIME_MS) {
                            if (period != null) {
                                Long staleEndDay = parseDateToEpochDay(period.endDate);

                                if (staleEndDay != null) {
                                    long endDayValue = staleEndDay;
                                    stale = todayEpochDay() > endDayValue;
                                } else {
                                    stale = false;
                                }
                            } else {
                                stale = false;
                            }
                        } else {
                            stale = true;
                        }

                        // The footer lists, in this order, the company name, the updated time and
                        // the refresh hint, each only when it applies.
                        GrowableList footerParts = ListFactory.newBuilder();

                        // The company name is shown only when the state holds more than one
                        // company.
                        if (state.companies.size() > 1) {
                            footerParts.add(company.name);
                        }

                        if (fetchedAt != null) {
                            footerParts.add(buildUpdatedText(state, fetchedAt, context));
                        }

                        // Stale data adds the hint to open the company or to tap to refresh.
                        if (stale) {
                            footerParts.add(refreshHint(state, company, context));
                        }

                        GrowableList footer = ListFactory.build(footerParts);

                        // The compact form puts label, amount, the detail line and any stale hint
                        // on one line.
                        if (compact) {
                            SpannableStringBuilder single = new SpannableStringBuilder();
                            Formatting.appendColored(single, context, label, R.color.widget_ink_muted);
                            single.append(" ");

                            int start = single.length();
                            // The amount span starts after the label and the space, so the 16-size
                            // and bold spans cover the amount alone.
                            single.append(hidden ? "\u2022\u2022\u2022\u2022" : amountText);
                            // Size 16 is in dp because the second argument is true.
                            single.setSpan(new AbsoluteSizeSpan(16, true), start, single.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            single.setSpan(new StyleSpan(Typeface.BOLD), start, single.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The detail line is appended only when it has text.
                            if (line.length() > 0) {
                                Formatting.appendColored(single, context, " \u00b7 ", R.color.widget_ink_muted);
                                single.append(line);
                            }

                            // In compact mode the stale hint is shown in the warning color, since
                            // the footer is hidden.
                            if (stale) {
                                Formatting.appendColored(single, context,
                                        " \u00b7 ".concat(refreshHint(state, company, context)),
                                        R.color.widget_warning);
                            }

                            // Every stacked view is hidden here, including the caption, bar and
                            // period row that were set up above.
                            for (Number id : (List<Number>) Arguments.asList(new Integer[]{R.id.label, R.id.hero,
                                    R.id.caption, R.id.past_due_bar, R.id.period_row, R.id.spacer, R.id.footer})) {
                                // With View.GONE the stacked views take no space and only the
                                // line remains.
                                views.setViewVisibility(id.intValue(), View.GONE);
                            }

                            // The line view is shown and gets the full inked text; the amount
                            // style is applied with the hidden flag.
                            WidgetLayout.setVisible(views, R.id.line, true);
                            views.setTextViewText(R.id.line, single);
                            setTextColor(context, views, R.id.line, R.color.widget_ink);

                            WidgetLayout.applyAmountStyle(views, R.id.line, state, hidden);

                            // The line opens the deepLink chosen in the branches above with
                            // request code widgetId * 100 + 1, and the background opens /dashboard
                            // with + 4.
                            int requestBase = widgetId * 100;
                            views.setOnClickPendingIntent(R.id.line, deepLink(context, deepLink, companyId,
                                    requestBase + 1));
                            // Content height for fitting is one bold 16-size line.
                            WidgetLayout.fitContent(context, views, height,
                                    WidgetLayout.textLineHeight(context, 16.0F, Typeface.DEFAULT_BOLD, 4));
                            views.setOnClickPendingIntent(android.R.id.background,
                                    deepLink(context, "/dashboard", companyId, requestBase + 4));
                        } else {
                            // The host reapplies onto the views of an earlier one-line draw, so the
                            // stacked views come back and the line goes.
                            for (Number id : (List<Number>) Arguments.asList(new Integer[]{R.id.label, R.id.hero,
                                    R.id.spacer, R.id.footer})) {
                                views.setViewVisibility(id.intValue(), View.VISIBLE);
                            }
                            // The footer joins its parts with a middle dot and turns to the
                            // warning color when the data is stale.
                            WidgetLayout.setVisible(views, R.id.line, false);
                            views.setTextViewText(R.id.footer,
                                    CollectionUtils.joinToString(footer, " \u00b7 ", null, null, null, 62));
                            setTextColor(context, views, R.id.footer,
                                    stale ? R.color.widget_warning : R.color.widget_ink_muted);
                            // Content height for fitting is the hero line at its final size plus
                            // the used height and the caption height.
                            WidgetLayout.fitContent(context, views, height,
                                    Formatting.heroLineHeight(context, heroSize) + (usedHeight + captionHeight));
                            // Tapping anywhere outside the hero, caption or period row opens the
                            // dashboard, with request code widgetId * 100 + 4.
                            views.setOnClickPendingIntent(android.R.id.background,
                                    deepLink(context, "/dashboard", companyId, widgetId * 100 + 4));
                        }
                    } else {
                        // A company without a snapshot gets the placeholder layout instead.
                        views = WidgetLayout.buildPlaceholder(context, state, company, widgetId);
                    }
                }

                // Each widget gets exactly one update call per pass, whatever path built its
                // views.
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            break;
        }
        case "timer":
            // Timer widgets are drawn by WidgetSupport with the same manager and ids.
            WidgetSupport.updateTimerWidgets(context, appWidgetManager, ids);
            break;
        case "attention": {
            // Like the snapshot case, the state is loaded once and shared by all attention widgets
            // in this pass.
            WidgetState state = CommandStore.load(context);

            for (int widgetId : ids) {
                WidgetSettings settings = WidgetStore.load(context, widgetId);
                // A non-null status view is used as-is; the attention layout is built only when it
                // returns null.
                RemoteViews views = WidgetLayout.buildStatusView(context, state, settings, widgetId, true);

                if (views == null) {
                    CompanyState company = state.findCompany(settings.companyId);
                    final String companyId = company.id;
                    CompanySnapshot snapshot = company.snapshot;
                    AttentionList attention;

                    // Both a snapshot and its attention lists are needed; otherwise the
                    // placeholder is used.
                    if (snapshot != null && (attention = snapshot.attention) != null) {
                        InvoiceItem nextDue = attention.nextDue;
                        views = new RemoteViews(context.getPackageName(), R.layout.widget_attention);

                        // Mirror the layout for right-to-left locales.
                        views.setInt(android.R.id.background, "setLayoutDirection", state.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

                        boolean hidden = state.hideAmounts;
                        final String hideAmounts = settings.hideAmounts;

                        if (WidgetSupport.equalsText(hideAmounts, "on")) {
                            hidden = true;
                        } else if (WidgetSupport.equalsText(hideAmounts, "off")) {
                            hidden = false;
                        }

                        // Past-due and due-soon lists feed the rows, the outstanding summary feeds
                        // the block below them.
                        ArrayList pastDue = attention.pastDue;
                        ArrayList dueSoon = attention.dueSoon;
                        OutstandingSummary outstanding = snapshot.outstanding;
                        Pair size = WidgetLayout.sizeOf(context, appWidgetManager, widgetId);
                        final int width = ((Number) size.first).intValue();
                        final int height = ((Number) size.second).intValue();

                        // padding holds both sides at once, so innerWidth and innerHeight are the
                        // size with all padding taken off.
                        float padding = WidgetLayout.padding(context) * 2.0F;
                        float innerWidth = width - padding;
                        // Text in a row gets 20 less than the inner width, or 10 for the gap and
                        // 44 for the button less when the row shows an email button.
                        float textWidthLimit = innerWidth - 20.0F;
                        float barGap = 10.0F;
                        float textWidthWithButton = innerWidth - 10.0F - 44.0F;
                        Typeface bold = Typeface.DEFAULT_BOLD;
                        // Header, footer, row, section and outstanding heights are measured from
                        // the text sizes used in the layout; a row is at least 44 tall plus 4 of
                        // spacing.
                        float headerHeight = WidgetLayout.textLineHeight(context, 14.0F, bold, 4);
                        float footerHeight = WidgetLayout.textLineHeight(context, 11.0F, null, 12);
                        float titleHeight = WidgetLayout.textLineHeight(context, 13.0F, null, 12) + 10.0F;
                        float rowHeight = Math.max(44.0F,
                                WidgetLayout.textLineHeight(context, 12.0F, null, 12) + titleHeight) + 4.0F;
                        float sectionHeight = WidgetLayout.textLineHeight(context, 12.0F,
                                WidgetLayout.amountTypeface(), 4) + 6.0F;
                        float outstandingCaptionHeight = WidgetLayout.textLineHeight(context, 12.0F, null, 12) * 2.0F
                                + 8.0F;
                        float outstandingHeight = WidgetLayout.textHeight(context, 26.0F, false, bold)
                                + outstandingCaptionHeight;

                        // The 10-unit gap for the ratio bar is counted only when a ratio exists.
                        if ((outstanding != null ? outstanding.pastDueRatio : null) == null) {
                            barGap = 0.0F;
                        }

                        float outstandingBlockHeight = outstandingHeight + barGap;
                        float heightF = height;
                        // innerHeight is the strict limit for rows and blocks, while looseHeight
                        // (height - 8) is the laxer limit tried for a lone next-due row.
                        float innerHeight = heightF - padding;
                        float looseHeight = heightF - 8.0F;
                        int pastDueCount = pastDue.size();
                        int dueSoonCount = dueSoon.size();
                        boolean hasNextDue = nextDue != null;
                        boolean hasOutstanding = outstanding != null;
                        // used starts with the header and footer and grows as rows and blocks are
                        // accepted.
                        float used = headerHeight + footerHeight;

                        int dueSoonShown;
                        int pastDueShown;
                        boolean showNextDue;
                        boolean nextDueHeader;
                        boolean dueSoonHeader;

                        // Fill rows while they fit: past due first (at most 5 rows in all), then due soon,
                        // and the next due invoice only when nothing else is listed.
                        if (pastDueCount > 0) {
                            used += rowHeight;
                            pastDueShown = 1;

                            // The first past-due row is always taken, even if it overflows; each
                            // further row must fit, up to five.
                            while (pastDueShown < Math.min(pastDueCount, 5)) {
                                float next = used + rowHeight;

                                if (!(next <= innerHeight)) {
                                    break;
                                }

                                pastDueShown++;
                                used = next;
                            }

                            // Due-soon rows need room for the section title plus one row and a
                            // free slot under the limit of five rows in all.
                            if (dueSoonCount > 0 && pastDueShown < 5 && sectionHeight + rowHeight + used <= innerHeight) {
                                used += sectionHeight;
                                dueSoonShown = 0;

                                // The count of five covers past-due and due-soon rows together.
                                while (dueSoonShown < dueSoonCount && pastDueShown + dueSoonShown < 5) {
                                    float next = used + rowHeight;

                                    if (!(next <= innerHeight)) {
                                        break;
                                    }

                                    dueSoonShown++;
                                    used = next;
                                }

                                showNextDue = false;
                                nextDueHeader = false;
                                // The due-soon title goes on the first due-soon row; it is
                                // requested even when no due-soon row fits after the title.
                                dueSoonHeader = true;
                            } else {
                                showNextDue = false;
                                nextDueHeader = false;
                                dueSoonShown = 0;
                                dueSoonHeader = false;
                            }
                        } else {
                            // With no past-due invoice, due-soon rows fill the list on their own,
                            // the first always taken and at most five in all.
                            if (dueSoonCount > 0) {
                                used += rowHeight;
                                dueSoonShown = 1;

                                while (dueSoonShown < Math.min(dueSoonCount, 5)) {
                                    float next = used + rowHeight;

                                    if (!(next <= innerHeight)) {
                                        break;
                                    }

                                    dueSoonShown++;
                                    used = next;
                                }

                                showNextDue = false;
                                nextDueHeader = false;
                            } else {
                                if (hasNextDue) {
                                    // The next due invoice gets its header when both fit in
                                    // innerHeight. Otherwise the row alone is tried against
                                    // looseHeight, which is height - 8.
                                    float withHeader = sectionHeight + rowHeight + used;

                                    if (withHeader <= innerHeight) {
                                        used = withHeader;
                                        showNextDue = true;
                                        nextDueHeader = true;
                                    } else {
                                        float withoutHeader = used + rowHeight;

                                        if (withoutHeader <= looseHeight) {
                                            used = withoutHeader;
                                            showNextDue = true;
                                        } else {
                                            showNextDue = false;
                                        }

                                        nextDueHeader = false;
                                    }
                                } else {
                                    showNextDue = false;
                                    nextDueHeader = false;
                                }

                                dueSoonShown = 0;
                            }

                            // Without past-due rows no due-soon title is drawn and no email
                            // buttons appear.
                            dueSoonHeader = false;
                            pastDueShown = 0;
                        }

                        // The outstanding block shows only when the summary exists and it still
                        // fits after the rows.
                        boolean showOutstanding = hasOutstanding && used + outstandingBlockHeight <= innerHeight;

                        if (showOutstanding) {
                            used += outstandingBlockHeight;
                        }

                        String headerLink;

                        // The header and background open the past-due list when there is any
                        // past-due invoice, else the unpaid list.
                        if (!pastDue.isEmpty()) {
                            headerLink = "/invoices?filter=past_due";
                        } else {
                            headerLink = "/invoices?filter=unpaid";
                        }

                        // quiet means both lists are empty; the header is replaced by the
                        // nothing-past-due text, though a next-due row can still show.
                        boolean quiet = pastDue.isEmpty() && dueSoon.isEmpty();

                        WidgetLayout.setVisible(views, R.id.header, !quiet);
                        WidgetLayout.setVisible(views, R.id.quiet, quiet);

                        if (quiet) {
                            views.setTextViewText(R.id.quiet, Texts.localized(context, R.string.widget_nothing_past_due,
                                    state, "widget_nothing_past_due"));
                        } else {
                            String header;

                            // The past-due header shows the count from the summary, exact or with
                            // a plus, falling back to the list size when the summary has no count.
                            if (!pastDue.isEmpty()) {
                                String countText;

                                if (outstanding != null) {
                                    Integer count = outstanding.pastDueCount;

                                    if (count != null) {
                                        int countValue = count.intValue();

                                        if (outstanding.exact) {
                                            countText = String.valueOf(countValue);
                                        } else {
                                            countText = countValue + "+";
                                        }

                                        if (countText == null) {
                                            countText = String.valueOf(pastDue.size());
                                        }
                                    } else {
                                        countText = String.valueOf(pastDue.size());
                                    }
                                } else {
                                    countText = String.valueOf(pastDue.size());
                                }

                                Amount pastDueAmount;
                                String amountSuffix;

                                // The past-due amount adds its compact form after a middle dot, or
                                // a four-character mask when amounts are hidden.
                                if (outstanding != null && (pastDueAmount = outstanding.pastDueAmount) != null) {
                                    amountSuffix = " \u00b7 ".concat(hidden ? "\u2022\u2022\u2022\u2022"
                                            : pastDueAmount.compact);
                                } else {
                                    amountSuffix = "";
                                }

                                header = Texts.localized(context, R.string.widget_past_due, state, "past_due")
                                        + " \u00b7 " + countText + amountSuffix;
                            } else {
                                // With only due-soon invoices the header is the due-soon word
                                // alone.
                                header = Texts.localized(context, R.string.widget_due_soon, state, "widget_due_soon");
                            }

                            views.setTextViewText(R.id.header, header);
                            // The header opens headerLink with request code widgetId * 100 + 1.
                            views.setOnClickPendingIntent(R.id.header,
                                    deepLink(context, headerLink, companyId, widgetId * 100 + 1));
                        }

                        // Rows list the shown past-due invoices first, then the shown due-soon
                        // ones, so index pastDueShown is the first due-soon row.
                        ArrayList rows = CollectionUtils.plus(CollectionUtils.take(pastDue, pastDueShown),
                                CollectionUtils.take(dueSoon, dueSoonShown));

                        // A next-due item the layout did not accept is dropped, so items holds
                        // only rows that fit.
                        if (!showNextDue) {
                            nextDue = null;
                        }

                        ArrayList items = CollectionUtils.plus(rows,
                                nextDue != null ? ListFactory.single(nextDue) : Lists.EMPTY);
                        String dueSoonTitle = Texts.localized(context, R.string.widget_due_soon, state,
                                "widget_due_soon");
                        String nextDueTitle = Texts.localized(context, R.string.widget_next_due, state, "next_due");

                        // Each slot in the provider's row list is visited; slots past the end of
                        // items get a null item and are hidden.
                        Iterator rowViews = AttentionWidgetProvider.rows.iterator();
                        int index = 0;

                        while (rowViews.hasNext()) {
                            Object rowObject = rowViews.next();
                            int nextIndex = index + 1;

                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }

                            AttentionRow row = (AttentionRow) rowObject;
                            InvoiceItem item = (InvoiceItem) CollectionUtils.getOrNull(items, index);
                            String sectionTitle;

                            // The due-soon title sits on the first due-soon row, and the next-due
                            // title on row 0, which is the next-due invoice when it is the only
                            // item.
                            if (dueSoonHeader && index == pastDueShown) {
                                sectionTitle = dueSoonTitle;
                            } else if (nextDueHeader && index == 0) {
                                sectionTitle = nextDueTitle;
                            } else {
                                sectionTitle = null;
                            }

                            int headerId = row.headerId;
                            int subtitleId = row.subtitleId;
                            int amountId = row.amountId;
                            int rowId = row.rowId;
                            int emailId = row.emailId;

                            // A section header is shown only on a visible row that has a title.
                            WidgetLayout.setVisible(views, headerId, item != null && sectionTitle != null);

                            if (item != null && sectionTitle != null) {
                                views.setTextViewText(row.headerId, sectionTitle);
                            }

                            WidgetLayout.setVisible(views, rowId, item != null);

                            if (item != null) {
                                String invoiceId = item.id;
                                String client = item.client;
                                String number = item.number;
                                String title;

                                // The invoice number is the title; an empty number falls back to
                                // the client name.
                                if (number.length() == 0) {
                                    title = client;
                                } else {
                                    title = number;
                                }

                                views.setTextViewText(row.titleId, title);

                                // Only past due rows get the email button.
                                boolean canEmail = index < pastDueShown;

                                // The email button and the gap view swap, so a row always shows
                                // exactly one of them.
                                WidgetLayout.setVisible(views, emailId, canEmail);
                                WidgetLayout.setVisible(views, row.gapId, !canEmail);

                                // Email buttons open /invoices/<id>/email with request code
                                // widgetId * 100 + 70 + index, e.g. 772 for the third row of
                                // widget 7.
                                if (canEmail) {
                                    views.setContentDescription(emailId, state.text("email_invoice", "Email Invoice"));
                                    views.setOnClickPendingIntent(emailId,
                                            deepLink(context, Texts.concat("/invoices/", invoiceId, "/email"),
                                                    companyId, widgetId * 100 + 70 + index));
                                }

                                // An empty full amount falls back to the compact one.
                                String fullAmount = item.amount.full;
                                String compactAmount = item.amount.compact;

                                if (fullAmount.length() == 0) {
                                    fullAmount = compactAmount;
                                }

                                String amountText;

                                // The full amount is used when its width at size 13 is at most
                                // half the text width: with innerWidth 300 the limit is 140, or
                                // 123 on a row with the email button; wider amounts use the
                                // compact form.
                                if (hidden) {
                                    amountText = "\u2022\u2022\u2022\u2022";
                                } else if (!(WidgetLayout.textWidth(context, fullAmount, 13.0F,
                                        WidgetLayout.amountTypeface())
                                        > (canEmail ? textWidthWithButton : textWidthLimit) / 2.0F)) {
                                    amountText = fullAmount;
                                } else {
                                    amountText = compactAmount;
                                }

                                views.setTextViewText(amountId, amountText);
                                WidgetLayout.applyAmountStyle(views, amountId, state, hidden);

                                Long lateSince = parseDateToEpochDay(item.lateSince);
                                String lateText;

                                // Days late are today minus the late-since day, at least 1: late
                                // since day 98 and today 100 gives 2 and the plural template,
                                // while a same-day value is raised to 1 and uses the singular one.
                                if (lateSince != null) {
                                    long lateSinceDay = lateSince;
                                    long daysLate = todayEpochDay() - lateSinceDay;

                                    if (daysLate < 1L) {
                                        daysLate = 1L;
                                    }

                                    String lateTemplate = Texts.localized(context,
                                            daysLate == 1L ? R.string.widget_day_late : R.string.widget_days_late,
                                            state,
                                            daysLate == 1L ? "days_late_count_singular" : "days_late_count_plural");
                                    Map lateValues = Collections.singletonMap("count", String.valueOf(daysLate));
                                    lateText = applyPlaceholders(lateTemplate, lateValues);
                                } else {
                                    lateText = null;
                                }

                                String status;

                                // Without a late date the status comes from the due date: 0 or
                                // fewer days left reads due today, 3 days left fills the
                                // due-in-days template with 3, and an unparseable due date gives
                                // no status.
                                if (lateText == null) {
                                    Long dueDay = parseDateToEpochDay(item.dueDate);

                                    if (dueDay != null) {
                                        long daysLeft = dueDay - todayEpochDay();

                                        if (daysLeft <= 0L) {
                                            status = Texts.localized(context, R.string.widget_due_today, state,
                                                    "widget_due_today");
                                        } else {
                                            String dueTemplate = Texts.localized(context, R.string.widget_due_in_days,
                                                    state, "widget_due_in_days");
                                            Map dueValues = Collections.singletonMap("count", String.valueOf(daysLeft));
                                            status = applyPlaceholders(dueTemplate, dueValues);
                                        }
                                    } else {
                                        status = null;
                                    }
                                } else {
                                    status = lateText;
                                }

                                // The client is repeated in the subtitle only when both client and
                                // number exist, since an empty number already put the client in
                                // the title; null parts are dropped before joining with a middle
                                // dot.
                                String subtitle = CollectionUtils.joinToString(ArrayUtils.filterNotNull(new String[]{
                                        client.length() > 0 && number.length() > 0 ? client : null, status}),
                                        " \u00b7 ", null, null, null, 62);

                                // Late rows get the warning sign prefix and the bad color; other
                                // rows use muted ink.
                                if (lateText != null) {
                                    subtitle = "\u26a0\ufe0e ".concat(subtitle);
                                }

                                views.setTextViewText(subtitleId, subtitle);
                                setTextColor(context, views, subtitleId,
                                        lateText != null ? R.color.widget_bad : R.color.widget_ink_muted);
                                // The row opens /invoices/<id> with request code widgetId * 100 +
                                // 10 + index.
                                views.setOnClickPendingIntent(rowId,
                                        deepLink(context, "/invoices/".concat(invoiceId), companyId,
                                                widgetId * 100 + 10 + index));
                            }

                            index = nextIndex;
                        }

                        // The block's visibility follows the fit check above; its content is
                        // filled only when shown.
                        WidgetLayout.setVisible(views, R.id.outstanding_block, showOutstanding);

                        if (showOutstanding && outstanding != null) {
                            Amount total = outstanding.amount;
                            views.setTextViewText(R.id.outstanding_label,
                                    Texts.localized(context, R.string.widget_outstanding, state, "outstanding"));

                            // The full total is shown when it fits the inner width at bold size
                            // 26; otherwise the compact total stays.
                            String fullTotal = total.full;
                            String shownTotal = total.compact;

                            if (fullTotal.length() == 0) {
                                fullTotal = shownTotal;
                            }

                            if (hidden) {
                                shownTotal = "\u25cf\u25cf\u25cf\u25cf";
                            } else if (!(WidgetLayout.textWidth(context, fullTotal, 26.0F, Typeface.DEFAULT_BOLD)
                                    > innerWidth)) {
                                shownTotal = fullTotal;
                            }

                            views.setTextViewText(R.id.outstanding_amount, shownTotal);
                            WidgetLayout.applyAmountStyle(views, R.id.outstanding_amount, state, hidden);

                            Double ratio = outstanding.pastDueRatio;
                            WidgetLayout.setVisible(views, R.id.outstanding_bar, ratio != null);

                            if (ratio != null) {
                                double ratioValue = ratio;
                                // The bar uses the same scaling as the snapshot bar: 0.25 gives
                                // 250 of 1000, and any positive ratio shows at least 1.
                                int progress = (int) Math.round(Ratios.clampUnit(ratioValue) * 1000.0);

                                if (ratioValue > 0.0 && progress == 0) {
                                    progress = 1;
                                }

                                views.setProgressBar(R.id.outstanding_bar, 1000, progress, false);
                            }

                            String unpaidTemplate = Texts.localized(context, R.string.widget_unpaid_count, state,
                                    "unpaid_count_label");
                            Map unpaidValues = Collections.singletonMap("count", String.valueOf(outstanding.count));
                            views.setTextViewText(R.id.outstanding_caption, applyPlaceholders(unpaidTemplate,
                                    unpaidValues));
                            // The block opens the unpaid list with request code widgetId * 100 +
                            // 3.
                            views.setOnClickPendingIntent(R.id.outstanding_block,
                                    deepLink(context, "/invoices?filter=unpaid", companyId, widgetId * 100 + 3));
                        }

                        // Attention data is stale only by age, missing or older than 72 hours;
                        // period end dates play no part here.
                        Long fetchedAt = snapshot.fetchedAt;
                        boolean stale = !(fetchedAt != null
                                && System.currentTimeMillis() - fetchedAt <= SNAPSHOT_LIFETIME_MS);

                        GrowableList footerParts = ListFactory.newBuilder();

                        if (state.companies.size() > 1) {
                            footerParts.add(company.name);
                        }

                        if (fetchedAt != null) {
                            footerParts.add(buildUpdatedText(state, fetchedAt, context));
                        }

                        if (stale) {
                            footerParts.add(refreshHint(state, company, context));
                        }

                        // The footer parts and their order match the snapshot widget: company name
                        // when several exist, updated time, then the refresh hint when stale.
                        views.setTextViewText(R.id.footer,
                                CollectionUtils.joinToString(ListFactory.build(footerParts), " \u00b7 ", null, null,
                                        null, 62));
                        setTextColor(context, views, R.id.footer,
                                stale ? R.color.widget_warning : R.color.widget_ink_muted);
                        // Content is fitted to the height counted while rows and blocks were
                        // accepted.
                        WidgetLayout.fitContent(context, views, height, used);
                        // The background opens the same list as the header, with request code
                        // widgetId * 100 + 2.
                        views.setOnClickPendingIntent(android.R.id.background,
                                deepLink(context, headerLink, companyId, widgetId * 100 + 2));
                    } else {
                        // No snapshot or no attention lists means the placeholder layout.
                        views = WidgetLayout.buildPlaceholder(context, state, company, widgetId);
                    }
                }

                appWidgetManager.updateAppWidget(widgetId, views);
            }
            break;
        }
        }
    }

    // The alarm is rescheduled after every pass, including passes that drew nothing.
    scheduleRolloverAlarm(context);
}

/**
 * Schedules the rollover broadcast at the earliest upcoming moment among a snapshot expiring,
 * a pending reload and 00:01 tomorrow. Cancels it when no widget is placed.
 */
public static void scheduleRolloverAlarm(Context context) {
    AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    // Without an alarm service nothing is scheduled or cancelled.
    if (alarmManager == null) {
        return;
    }

    Intent intent = new Intent(context, WidgetRolloverReceiver.class)
            .setAction("com.rentatix.admin.homewidgets.ROLLOVER");
    // Request code 0 and the same action give the same pending intent on every call, so a new
    // setWindow replaces the earlier alarm and cancel removes it.
    PendingIntent broadcast = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );

    // The first kind with placed widgets schedules the alarm and returns; the loop body never
    // depends on the kind, and only when no kind has widgets does it reach the cancel.
    for (String kind : (List<String>) widgetKinds) {
        if (getWidgetIds(context, kind).length == 0) {
            continue;
        }

        // The fallback time is one minute past midnight tomorrow in local time: at 22:30 it is
        // 00:01 the next day.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_YEAR, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 1);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        long midnight = next.getTimeInMillis();
        WidgetState state = CommandStore.load(context);
        // A null state gives a reload base of 0 and no companies.
        long refreshedAt = state != null ? state.refreshedAt : 0L;
        long now = System.currentTimeMillis();
        Iterable companies = state != null ? state.companies : null;

        if (companies == null) {
            companies = Lists.EMPTY;
        }

        ArrayList boundaries = new ArrayList();

        for (CompanyState company : (Iterable<CompanyState>) companies) {
            CompanySnapshot snapshot = company.snapshot;
            Long fetchedAt;
            Long expiry;

            // A snapshot without a fetch time contributes no expiry.
            if (snapshot != null && (fetchedAt = snapshot.fetchedAt) != null) {
                expiry = fetchedAt + SNAPSHOT_LIFETIME_MS;
            } else {
                expiry = null;
            }

            // Each company adds its snapshot expiry (fetchedAt + 72 h). When it has running timers
            // it also adds refreshedAt + 12 h. A null in either place is dropped.
            boundaries.addAll(ArrayUtils.filterNotNull(new Long[]{expiry,
                    company.timers.isEmpty() ? null : refreshedAt + RELOAD_INTERVAL_MS}));
        }

        // Boundaries already in the past are dropped, so an expired snapshot never schedules an
        // alarm for now.
        ArrayList upcoming = new ArrayList();
        int size = boundaries.size();

        for (int index = 0; index < size; index++) {
            Object boundary = boundaries.get(index);

            if (((Number) boundary).longValue() > now) {
                upcoming.add(boundary);
            }
        }

        // Midnight is always added, so the list is never empty and the exception below is not
        // reached.
        ArrayList candidates = new ArrayList(upcoming.size() + 1);
        candidates.addAll(upcoming);
        candidates.add(midnight);

        Iterator iterator = candidates.iterator();

        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }

        // The smallest time wins: an expiry 3 hours away beats tomorrow's 00:01, while an expiry
        // already past is not a candidate.
        Comparable earliest = (Comparable) iterator.next();

        while (iterator.hasNext()) {
            Comparable candidate = (Comparable) iterator.next();

            if (earliest.compareTo(candidate) > 0) {
                earliest = candidate;
            }
        }

        // An RTC alarm does not wake the device, and the 15-minute window lets the system deliver
        // it anywhere from the chosen time to 15 minutes later.
        alarmManager.setWindow(AlarmManager.RTC, ((Number) earliest).longValue(), ROLLOVER_INTERVAL_MS, broadcast);
        return;
    }

    alarmManager.cancel(broadcast);
}

// endregion

// region Interop

/**
 * Queues a redraw ({@link DeferredTask} kind 2) of the given kinds on the background executor.
 */
public static void enqueueUpdate(
        Context context,
        Set kinds,
        ResultSink resultSink
) {
    // The task holds the application context, so it does not keep a shorter-lived context passed
    // by the caller.
    final Context appContext = context.getApplicationContext();

    // The task is only queued; the call returns before any widget is drawn, and resultSink is
    // handed to the task.
    executor.execute(new DeferredTask(appContext, kinds, resultSink, 2));
}
// endregion

// region Helpers

/**
 * Updated-text for a snapshot timestamp: the time for today, otherwise the abbreviated date
 * without the year.
 */
public static String buildUpdatedText(WidgetState state, long millis, Context context) {
    // The word comes from the state text under the key "updated", given the resource string as the
    // second argument.
    final String updatedWord = context.getString(R.string.widget_updated);
    final String word = state.text("updated", updatedWord);
    final String time;

    // A timestamp from today shows the time in the device's time format; an older one shows an
    // abbreviated month and day without the year.
    if (DateUtils.isToday(millis)) {
        time = DateFormat.getTimeFormat(context).format(new Date(millis));
    } else {
        time = DateUtils.formatDateTime(
                context,
                millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    // The result is the word, a space, then the time or date, for example "Updated 14:05".
    return word + " " + time;
}

/**
 * Hint shown on stale data: asks to open the company when it is not the active one,
 * otherwise to tap to refresh.
 */
public static String refreshHint(WidgetState state, CompanyState company, Context context) {
    // Stale data of a company other than the active one can only be updated by opening it, so that
    // case names the company; the active company gets the tap-to-refresh text.
    if (!company.id.equals(state.activeCompanyId)) {
        String text = Texts.localized(context, R.string.widget_open_company_to_update, state,
                "widget_open_company_to_update");
        Map values = Collections.singletonMap("company", company.name);
        return applyPlaceholders(text, values);
    }

    return Texts.localized(context, R.string.widget_tap_to_refresh, state, "widget_tap_to_refresh");
}

/**
 * Apply `key` -> `value` replacements to [text] with placeholders in the `:name` format.
 * Entries are applied in the order given by {@link EntryComparator}.
 *
 * @param text the localized string with any placeholders left in it.
 * @param values every `key` -> `value` pair to substitute.
 * @return the text with placeholders replaced.
 */
public static String applyPlaceholders(String text, Map values) {
    // Entries are replaced one by one in the order EntryComparator gives; each replaces ":"
    // followed by its key, so "in :currency" with currency EUR becomes "in EUR".
    for (Map.Entry entry : (List<Map.Entry>) CollectionUtils.sorted(values.entrySet(), new EntryComparator(0))) {
        final String key = (String) entry.getKey();
        final String value = (String) entry.getValue();

        text = StringUtils.replaceAll(text, ":" + key, value);
    }

    return text;
}

/**
 * Epoch day of a text starting with a yyyy-MM-dd date; anything after the date is ignored.
 *
 * @param text the date text, may be null.
 * @return the epoch day, or null when the text does not start with a valid date.
 */
public static Long parseDateToEpochDay(String text) {
    // The pattern is anchored at the start, so a date followed by a time still parses while a date
    // later in the text does not.
    final Pattern regex = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})");

    // Null text gives null without running the pattern.
    if (text == null) {
        return null;
    }

    final Matcher match = regex.matcher(text);
    final RegexMatch result;

    if (!match.find(0)) {
        result = null;
    } else {
        result = new RegexMatch(match, text);
    }

    if (result == null) {
        return null;
    }

    // Groups 1 to 3 are year, month and day; group 0 would be the whole match.
    String yearString = (String) result.groupValues().get(1);
    String monthString = (String) result.groupValues().get(2);
    String dayString = (String) result.groupValues().get(3);

    // The groups hold only ASCII digits, so parsing cannot fail.
    int month = Integer.parseInt(monthString);
    int day = Integer.parseInt(dayString);

    // A month outside 1–12 or a day outside 1–31 gives null instead of an epoch day.
    if (month < 1 || month > 12 || day < 1 || day > 31) {
        return null;
    }

    int year = Integer.parseInt(yearString);

    return toEpochDay(year, month, day);
}

/**
 * Converts a civil date (proleptic Gregorian calendar) to days since 1970-01-01.
 */
public static long toEpochDay(int year, int month, int day) {
    // Years start in March so that the leap day falls at the end of the year.
    long shiftedYear = month <= 2 ? year - 1 : year;
    // A 400-year era has 146097 days; floorDiv keeps the era correct for years before 0.
    long era = Math.floorDiv(shiftedYear, 400L);
    // yearOfEra always lies between 0 and 399.
    long yearOfEra = shiftedYear - 400L * era;
    // Months are counted from March: March gives index 0 and dayOfYear day - 1, while January
    // gives index 10 and dayOfYear (10 * 153 + 2) / 5 + day - 1 = 306 + day - 1, after the 306
    // days of March to December.
    int dayOfYear = ((month + 9) % 12 * 153 + 2) / 5 + day - 1;

    // Days in the era are 365 per year plus one every 4 years, less one every 100; subtracting
    // 719468 makes day 0 the Unix epoch, and a date one day later always gives a result one
    // higher.
    return era * 146097L + (yearOfEra / 4L + 365L * yearOfEra - yearOfEra / 100L + dayOfYear) - 719468L;
}

/**
 * Current local calendar day reduced to an epoch-day serial,
 * for date-vs-today comparisons.
 */
public static long todayEpochDay() {
    // The day is read in the device's default time zone, so it changes at local midnight.
    Calendar calendar = Calendar.getInstance();

    int year = calendar.get(Calendar.YEAR);
    // Calendar months start at 0, so one is added to match the 1–12 months toEpochDay expects.
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    return toEpochDay(year, month, day);
}

/** Ids of the placed widgets of a kind; empty for an unknown kind. */
public static int[] getWidgetIds(Context context, String kind) {
    Class providerClass = providerClassForKind(kind);

    // An unknown kind gets an empty array and never reaches the widget manager.
    if (providerClass == null) {
        return new int[0];
    }

    // The ids are those of the widgets placed for that provider class; none placed gives an empty
    // array.
    int[] result = AppWidgetManager
        .getInstance(context)
            .getAppWidgetIds(new ComponentName(context, providerClass));

    return result;
}

/** Provider class of a widget kind, or null for an unknown kind. */
public static Class providerClassForKind(String kind) {
    // The three cases match the names in widgetKinds.
    switch (kind) {
        case "snapshot": return SnapshotWidgetProvider.class;
        case "attention": return AttentionWidgetProvider.class;
        case "timer": return TimerWidgetProvider.class;
        default: return null;
    }
}

/**
 * Pending intent that opens rentatix://app with the path of [deepLink]; its `filter=`
 * query and the company id are passed as query parameters.
 */
public static PendingIntent deepLink(
        Context context,
        String deepLink,
        String companyId,
        int requestCode) {

    // The path is what comes before the '?', e.g. /invoices for "/invoices?filter=past_due".
    final String path = Substrings.before(deepLink, '?');
    int start = deepLink.indexOf('?', 0);
    String query;

    if (start == -1) {
        query = "";
    } else {
        // Without a '?' the query is empty; otherwise it is everything after the first one.
        query = deepLink.substring((start + 1), deepLink.length());
    }

    final String filter;

    // A query starting with "filter=" passes only the value, so "filter=past_due" gives past_due;
    // any other query is passed whole as the filter value.
    if (query.startsWith("filter=")) {
        filter = query.substring(7);
    } else {
        filter = query;
    }

    // The URI uses the app's own scheme with authority app, e.g. the path /invoices plus
    // filter=past_due and company=<id> as query parameters.
    Uri.Builder builder = new Uri.Builder()
            .scheme("rentatix")
            .authority("app")
            .path(path);

    // An empty filter or company id adds no parameter at all.
    if (filter.length() > 0) {
        builder.appendQueryParameter("filter", filter);
    }

    if (companyId.length() > 0) {
        builder.appendQueryParameter("company", companyId);
    }

    Uri uri = builder.build();

    // Starting an activity from a widget tap needs a new task, since the pending intent is not
    // fired from an activity.
    Intent intent = new Intent(context, DeepLinkReceiverActivity.class)
            .setAction(Intent.ACTION_VIEW)
            .setData(uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // The request code keeps pending intents apart even when two tap targets share the same link,
    // and FLAG_UPDATE_CURRENT refreshes an existing one instead of keeping stale data.
    PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );

    return pendingIntent;
}

/**
 * Sets a text view's color from a color resource. On API 31+ the resource id is handed to
 * {@link ColorCompat}; older versions resolve the color here.
 */
public static void setTextColor(Context context, RemoteViews views, int viewId, int colorResId) {
    // On API 31 and above the resource id is given to ColorCompat instead of a resolved color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ColorCompat.setTextColor(views, viewId, colorResId);
        return;
    }

    // Below API 31 the color is resolved now from the context, so the widget keeps that value
    // until its next redraw.
    views.setTextColor(viewId, context.getColor(colorResId));
}

/** Delay after the last reload before widgets with pending data are refreshed. */
static final long RELOAD_INTERVAL_MS = 12L * 60L * 60L * 1000L;
/** Age after which a company snapshot counts as stale. */
private static final long SNAPSHOT_LIFETIME_MS = 72L * 60L * 60L * 1000L;
/** Window length of the rollover alarm. */
private static final long ROLLOVER_INTERVAL_MS = 15L * 60L * 1000L;

// endregion

} // class
