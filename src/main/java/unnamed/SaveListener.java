/*
 * Turns the settings screen's radio choices into a WidgetSettings and stores it under the widget's
 * id. It then reports success to the widget host, queues a redraw of this widget kind and closes
 * the screen. Each Holder carries an optional radio group: an empty holder means that section was
 * not on screen. The steps run in order: save, set the result, queue the redraw, then finish, so
 * the result exists before the activity closes.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.rentatix.admin.homewidgets.WidgetConfigureActivity;

/** The settings screen's Save button: stores the checked choices and redraws the widget. */
public final class SaveListener implements View.OnClickListener {
   /**
    * The activity supplies the widget id and receives the result.
    */
   public final WidgetConfigureActivity activity;
   public final RadioGroup companyGroup;
   public final Holder periodHolder;
   public final WidgetSettings settings;
   public final Holder figureHolder;
   public final Holder hideHolder;
   public final String kind;

   public SaveListener(WidgetConfigureActivity activity, RadioGroup companyGroup, Holder periodHolder,
         WidgetSettings settings, Holder figureHolder, Holder hideHolder, String kind) {
      this.activity = activity;
      this.companyGroup = companyGroup;
      this.periodHolder = periodHolder;
      this.settings = settings;
      this.figureHolder = figureHolder;
      this.hideHolder = hideHolder;
      this.kind = kind;
   }

   @Override
   public void onClick(View view) {
      // A section the kind does not show left its holder empty: its stored value is kept.
      WidgetSettings updated = new WidgetSettings(
            WidgetConfigureActivity.getSelectedValue(companyGroup),
            selectedOr(periodHolder, settings.period),
            selectedOr(figureHolder, settings.figure),
            selectedOr(hideHolder, settings.hideAmounts));
      // WidgetStore.save uses apply, which updates the in-memory preferences at once, so the
      // queued redraw reads the new choices.
      WidgetStore.save(activity, activity.widgetId, updated);
      // A configure activity must return RESULT_OK with the widget id for the host to keep the
      // newly placed widget.
      activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId));
      // No broadcast to keep open here, so nothing waits for the redraw to end.
      WidgetUpdater.enqueueUpdate(activity, ListUtils.setOf(kind), () -> { });
      activity.finish();
   }

   /**
    * Holder.value is cast without a check, so it must hold a RadioGroup or null.
    */
   private static String selectedOr(Holder holder, String stored) {
      RadioGroup group = (RadioGroup) holder.value;
      return group != null ? WidgetConfigureActivity.getSelectedValue(group) : stored;
   }
}
