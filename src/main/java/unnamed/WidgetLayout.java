/*
 * Builds the RemoteViews pieces that the home screen widgets share, and measures text so layouts
 * can be fitted before drawing. A status view takes the place of content when there is nothing to
 * show. Sizes, padding and text metrics all come back in dp: they are measured in pixels and
 * divided by the display density, so callers can compare them with widget sizes directly.
 * fitContent then trims the vertical padding based on those dp figures.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.rentatix.admin.R;

/** Sizes, text measurement and shared views of the home screen widgets; every length is in dp. */
public abstract class WidgetLayout {
   /**
    * A one-message view when the widget cannot show data: no dashboard yet, signed out, no company,
    * or (when asked) a company whose dashboard the user may not view. Null when data can be shown.
    */
   public static RemoteViews buildStatusView(Context ctx, WidgetState state, WidgetSettings settings, int id,
         boolean needsDashboard) {
      String message;
      // A null state means the app has written no dashboard yet; it is checked first so that the
      // later branches can read the state.
      if (state == null) {
         message = ctx.getString(R.string.widget_open_app);
      } else if (!state.signedIn) {
         message = Texts.localized(ctx, R.string.widget_sign_in, state, "widget_sign_in");
      } else {
         // findCompany falls back to the active company or the first one, so only an empty company
         // list gives null here.
         CompanyState company = state.findCompany(settings.companyId);
         if (company == null) {
            message = Texts.localized(ctx, R.string.widget_no_company, state, "widget_no_company");
         } else if (needsDashboard && !company.canViewDashboard) {
            message = Texts.localized(ctx, R.string.widget_no_dashboard_access, state,
                  "widget_no_dashboard_access");
         } else {
            // Null tells the caller to build its own content view.
            return null;
         }
      }
      // Each widget owns the request codes from id * 100 upward, and + 4 is its background tap;
      // widget 7 uses 704. This keeps the pending intents of different widgets from replacing each
      // other.
      PendingIntent open = PendingIntent.getActivity(ctx, id * 100 + 4, IntakeRegistry.createIntent(ctx, null),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      return messageView(ctx, message, open);
   }

   /** The status view for a company without figures: the refresh hint, and a tap opens that company. */
   public static RemoteViews buildPlaceholder(Context ctx, WidgetState state, CompanyState company, int id) {
      // The tap reuses request code id * 100 + 4, the same slot as the status view's tap.
      return messageView(ctx, WidgetUpdater.refreshHint(state, company, ctx),
            WidgetUpdater.deepLink(ctx, "/dashboard", company.id, id * 100 + 4));
   }

   private static RemoteViews messageView(Context ctx, String message, PendingIntent tap) {
      RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_status);
      views.setTextViewText(R.id.status_text, message);
      // The root view is the tap target, so a tap anywhere on the widget fires the intent.
      views.setOnClickPendingIntent(android.R.id.background, tap);
      return views;
   }

   /** The widget's size from its options: narrow and tall in portrait, wide and short in landscape. */
   public static Pair sizeOf(Context ctx, AppWidgetManager manager, int id) {
      Bundle options = manager.getAppWidgetOptions(id);
      boolean landscape = ctx.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
      // Portrait takes the minimum width and maximum height, landscape the reverse. With options
      // of min width 180, max width 300, min height 100 and max height 200, portrait gives (180,
      // 200) and landscape gives (300, 100). The option values are in dp.
      int width = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
            : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
      int height = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
            : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
      return new Pair(width, height);
   }

   /** The widget layouts' padding on each side. */
   public static float padding(Context ctx) {
      // getDimension returns pixels, and dividing by density gives dp; for example, 24 px at
      // density 1.5 is 16 dp.
      return ctx.getResources().getDimension(R.dimen.widget_padding) / density(ctx);
   }

   public static float textWidth(Context ctx, CharSequence text, float sizeSp, Typeface typeface) {
      // The text is measured in pixels with the sp-sized paint and then divided by density, so the
      // dp result still includes the user's font scale.
      return paint(ctx, sizeSp, typeface).measureText(text, 0, text.length()) / density(ctx);
   }

   /**
    * Height of one line as a TextView with font padding draws it. The mask marks defaulted
    * arguments: 8 a defaulted typeface (Typeface.DEFAULT).
    */
   public static float textLineHeight(Context ctx, float sizeSp, Typeface typeface, int mask) {
      // When bit 8 is set, whatever typeface was passed is replaced.
      if ((mask & 8) != 0) {
         typeface = Typeface.DEFAULT;
      }
      return textHeight(ctx, sizeSp, true, typeface);
   }

   /** Height of one line: top to bottom with font padding, else ascent to descent. */
   public static float textHeight(Context ctx, float sizeSp, boolean includePad, Typeface typeface) {
      Paint.FontMetrics metrics = paint(ctx, sizeSp, typeface).getFontMetrics();
      // Font metrics place top and ascent above the baseline as negative values, so both
      // differences are positive heights.
      float height = includePad ? metrics.bottom - metrics.top : metrics.descent - metrics.ascent;
      return height / density(ctx);
   }

   /** Lines the text takes when wrapped to the width. */
   public static int wrapTextLines(Context ctx, CharSequence text, float sizeSp, float width) {
      // A widget narrower than its padding leaves no width; StaticLayout refuses a negative one.
      int widthPx = (int) Math.max(0.0F, width * density(ctx));
      // The line count comes from a full layout built with the default typeface.
      return StaticLayout.Builder.obtain(text, 0, text.length(), paint(ctx, sizeSp, Typeface.DEFAULT), widthPx)
            .build().getLineCount();
   }

   /** Amounts are drawn bold (the layouts' textStyle). */
   public static Typeface amountTypeface() {
      return Typeface.DEFAULT_BOLD;
   }

   /** Hidden amounts are read out as hidden rather than as a row of dots. */
   public static void applyAmountStyle(RemoteViews views, int id, WidgetState state, boolean hidden) {
      // Passing null clears a description left over from an earlier hidden draw.
      views.setContentDescription(id, hidden ? state.text("amounts_hidden", "Amounts hidden") : null);
   }

   public static void setVisible(RemoteViews views, int id, boolean visible) {
      // GONE rather than INVISIBLE, so a hidden view frees its space and the views after it move
      // up.
      views.setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Gives tall content room: the top and bottom padding shrink, down to 4, so that content up to
    * height - 8 high fits the widget. The side padding stays.
    */
   public static void fitContent(Context ctx, RemoteViews views, int height, float contentHeight) {
      float padding = padding(ctx);
      // Each side gets half the spare height, capped at the normal padding and floored at 4. With
      // padding 16 and height 100, content 90 gives 5; content 96 gives 2, which is raised to 4;
      // content 40 gives 30, which is capped at 16.
      float vertical = Math.max(4.0F, Math.min(padding, (height - contentHeight) / 2.0F));
      float density = density(ctx);
      int side = Math.round(padding * density);
      // The values become pixels only here; at density 2.5, 16 becomes 40 and 5 becomes 13, since
      // 12.5 rounds up.
      int topBottom = Math.round(vertical * density);
      views.setViewPadding(android.R.id.background, side, topBottom, side, topBottom);
   }

   private static float density(Context ctx) {
      return ctx.getResources().getDisplayMetrics().density;
   }

   /** A paint at the text size in sp, so that font scaling counts. */
   private static TextPaint paint(Context ctx, float sizeSp, Typeface typeface) {
      TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      // The paint size is in pixels, so every measuring method divides its result by density to
      // get back to dp.
      paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
            ctx.getResources().getDisplayMetrics()));
      paint.setTypeface(typeface);
      return paint;
   }
}
