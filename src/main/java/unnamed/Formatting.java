/*
 * Turns widget data into display strings and colour resources. Amounts honour a hide setting,
 * trends become arrow-prefixed percentages, and tones map a figure's rating to green, red or
 * muted. formatTrend and toneColor read the same Figure, so a row's arrow and colour come from the
 * same data.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.rentatix.admin.R;

/** Amounts, trends and colours as the widgets show them. */
public abstract class Formatting {
   /** Appends text in the colour of a colour resource. */
   public static void appendColored(SpannableStringBuilder builder, Context ctx, CharSequence text, int colorRes) {
      // Recording the start before appending lets the span cover exactly the new text.
      int start = builder.length();
      builder.append(text);
      // EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting this colour.
      builder.setSpan(new ForegroundColorSpan(ctx.getColor(colorRes)), start, builder.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   }

   /** Bullets when hidden, a dash when there is no amount, else the compact or the full text. */
   public static String formatAmount(boolean hidden, Amount amount, boolean compact) {
      if (hidden) {
         return "\u2022\u2022\u2022\u2022";
      }
      // Hidden is checked first, so a hidden row shows bullets even without an amount.
      if (amount == null) {
         return "\u2014";
      }
      // The parser fills an empty compact form from the full text; the full text may be empty.
      if (compact || amount.full.length() == 0) {
         return amount.compact;
      }
      return amount.full;
   }

   /** The change in percent with its direction, e.g. "▲ 12%"; "" when hidden or without a change. */
   public static String formatTrend(boolean hidden, Figure figure) {
      if (hidden || figure == null || figure.change == null) {
         return "";
      }
      int change = figure.change;
      if (change > 0) {
         return "\u25b2 " + change + "%";
      }
      if (change < 0) {
         // Negating shows the magnitude after a down arrow: -7 gives "▼ 7%".
         return "\u25bc " + -change + "%";
      }
      // Zero gets no arrow.
      return "0%";
   }

   /** Line height of the bold hero amount, which has no font padding. */
   public static float heroLineHeight(Context ctx, int size) {
      return WidgetLayout.textHeight(ctx, size, false, Typeface.DEFAULT_BOLD);
   }

   /** Good changes green, bad ones red, anything unrated muted. */
   public static int toneColor(Figure figure) {
      if (figure == null || figure.good == null) {
         return R.color.widget_ink_muted;
      }
      // good is known to be non-null here, so unboxing cannot throw.
      return figure.good ? R.color.widget_good : R.color.widget_bad;
   }
}
