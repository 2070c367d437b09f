/*
 * Stores each placed widget's four settings as separate string entries in one private preferences
 * file, with each key prefixed by the widget id and a dot; for example, widget 12 uses 12.period.
 * load, save and delete spell out the same four keys, so a new setting must be added to all three.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Each placed widget's choices, kept in SharedPreferences under the widget's id. */
public abstract class WidgetStore {
   private static SharedPreferences prefs(Context context) {
      return context.getSharedPreferences("home_widget_settings", Context.MODE_PRIVATE);
   }

   /** The widget's choices; an unknown id gets the defaults (no company, this month, outstanding, auto). */
   public static WidgetSettings load(Context context, int widgetId) {
      SharedPreferences prefs = prefs(context);
      // The dot keeps ids apart, so 1.period and 11.period cannot collide.
      String prefix = widgetId + ".";
      return new WidgetSettings(
            prefs.getString(prefix + "companyId", ""),
            prefs.getString(prefix + "period", "this_month"),
            prefs.getString(prefix + "figure", "outstanding"),
            prefs.getString(prefix + "hideAmounts", "auto"));
   }

   public static void save(Context context, int widgetId, WidgetSettings settings) {
      String prefix = widgetId + ".";
      prefs(context).edit()
            .putString(prefix + "companyId", settings.companyId)
            .putString(prefix + "period", settings.period)
            .putString(prefix + "figure", settings.figure)
            .putString(prefix + "hideAmounts", settings.hideAmounts)
            .apply();
   }

   public static void delete(Context context, int widgetId) {
      String prefix = widgetId + ".";
      // Only this widget's four keys are removed, and the other widgets' entries stay.
      prefs(context).edit()
            .remove(prefix + "companyId")
            .remove(prefix + "period")
            .remove(prefix + "figure")
            .remove(prefix + "hideAmounts")
            .apply();
   }
}
