/*
 * Provider for the snapshot widget: it supplies only the kind "snapshot", and BaseWidgetProvider
 * does all lifecycle work.
 */
package com.rentatix.admin.homewidgets;

public final class SnapshotWidgetProvider extends BaseWidgetProvider {
    public static final int STABLE;

    static {
        STABLE = 0;
    }

    public final String kind;

    public SnapshotWidgetProvider() {
        kind = "snapshot";
    }

    @Override
    public final String getWidgetKind() {
        return kind;
    }
}
