/*
 * Picks the widget text for a key from the strings the app sent, falling back to the bundled
 * resource, and joins string parts.
 */
package unnamed;

import android.content.Context;

/** The widgets' texts: the app's own wording when it sent one, else the bundled string. */
public abstract class Texts {
   /** The app's text for key, else the string resource. */
   public static String localized(Context ctx, int resId, WidgetState state, String key) {
      // The resource string is read even when the app sent the key, because it is passed as the
      // fallback argument.
      return state.text(key, ctx.getString(resId));
   }

   public static String concat(String... parts) {
      StringBuilder builder = new StringBuilder();
      for (String part : parts) {
         // A null part is appended as "null".
         builder.append(part);
      }
      return builder.toString();
   }
}
