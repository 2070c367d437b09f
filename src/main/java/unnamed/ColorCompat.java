/*
 * Sets widget text colours through RemoteViews, passing a colour resource id rather than a
 * resolved colour.
 */
package unnamed;

import android.widget.RemoteViews;

/** Text colours for API 31 and later. */
public abstract class ColorCompat {
   /** Hands the colour resource to the launcher, which resolves it in its own (day or night) configuration. */
   public static void setTextColor(RemoteViews views, int id, int colorRes) {
      // This RemoteViews overload taking a resource id needs API 31, so callers must check the
      // level first.
      views.setColorStateList(id, "setTextColor", colorRes);
   }
}
