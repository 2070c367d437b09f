/*
 * Declares the provider for the "needs attention" widget. It gives BaseWidgetProvider the kind
 * "attention" and publishes the view ids of the widget's five rows.
 */
package com.rentatix.admin.homewidgets;

import com.rentatix.admin.R;

import java.util.List;

import unnamed.Arguments;
import unnamed.AttentionRow;

/** "Needs attention" widget: view ids of its five rows. */
public final class AttentionWidgetProvider extends BaseWidgetProvider {
    /**
     * Each AttentionRow takes seven ids in the same order: section, row, title, amount, detail,
     * gap and remind. The list runs from row 1 to row 5.
     */
    public static final List<AttentionRow> rows = Arguments.asList(new AttentionRow[]{new AttentionRow(R.id.section1, R.id.row1, R.id.row1_title, R.id.row1_amount, R.id.row1_detail, R.id.row1_gap, R.id.row1_remind), new AttentionRow(R.id.section2, R.id.row2, R.id.row2_title, R.id.row2_amount, R.id.row2_detail, R.id.row2_gap, R.id.row2_remind), new AttentionRow(R.id.section3, R.id.row3, R.id.row3_title, R.id.row3_amount, R.id.row3_detail, R.id.row3_gap, R.id.row3_remind), new AttentionRow(R.id.section4, R.id.row4, R.id.row4_title, R.id.row4_amount, R.id.row4_detail, R.id.row4_gap, R.id.row4_remind), new AttentionRow(R.id.section5, R.id.row5, R.id.row5_title, R.id.row5_amount, R.id.row5_detail, R.id.row5_gap, R.id.row5_remind)});

    public final String kind;

    /**
     * The kind is fixed here. BaseWidgetProvider puts it in the one-element set that it queues on
     * WidgetUpdater for updates and option changes.
     */
    public AttentionWidgetProvider() {
        kind = "attention";
    }

    @Override
    public final String getWidgetKind() {
        return kind;
    }
}
