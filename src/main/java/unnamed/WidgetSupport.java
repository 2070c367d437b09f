/*
 * Draws the timer widgets. updateTimerWidgets loads the stored dashboard and the queued stop
 * commands once, then for each widget id shows either a status message or the timer layout for the
 * chosen company. That layout lists running timers, with live or frozen clocks and stop buttons,
 * followed by recent tasks that start a timer when tapped. Each row is wired with its own pending
 * intent, so taps on different rows stay apart.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rentatix.admin.R;
import com.rentatix.admin.homewidgets.TimerWidgetProvider;
import com.rentatix.admin.homewidgets.WidgetCommandReceiver;
import com.rentatix.admin.homewidgets.WidgetStartActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WidgetSupport {
   /** Null-safe text equality: two nulls are equal. */
   public static boolean equalsText(String a, String b) {
      return Strings.equal(a, b);
   }

   /** Draws the timer widgets: running timers with their stop buttons, and recent tasks to start. */
   public static void updateTimerWidgets(Context context, AppWidgetManager manager, int[] ids) {
      // The state may be null; buildStatusView handles that case before anything reads from it.
      WidgetState state = CommandStore.load(context);
      // A timer whose stop is queued no longer runs as far as the widget shows.
      Set<String> stopped = queuedStops(context);

      for (int widgetId : ids) {
         // Each widget keeps its own company choice, so two widgets can show different companies.
         WidgetSettings settings = WidgetStore.load(context, widgetId);
         // Timers need no dashboard access, only a signed-in user with a company.
         RemoteViews views = WidgetLayout.buildStatusView(context, state, settings, widgetId, false);

         if (views == null) {
            // This is reached only when no status view was needed, which requires a non-null state
            // and a found company. findCompany returns that same company again, so timerViews
            // never gets null.
            views = timerViews(context, state, state.findCompany(settings.companyId), widgetId, stopped);
         }

         // Every id gets a complete view set, either status or timer, which replaces what it
         // showed before.
         manager.updateAppWidget(widgetId, views);
      }
   }

   private static RemoteViews timerViews(Context context, WidgetState state, CompanyState company, int widgetId,
         Set<String> stopped) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_timer);
      // The layout direction comes from the app's dashboard, not from the device settings.
      views.setInt(android.R.id.background, "setLayoutDirection", state.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

      // Request codes are widgetId * 100 plus an offset: 4 for the background tap, 20 + row for
      // stop buttons and 30 + row for recent tasks. Widget 3's second stop button therefore uses
      // 321.
      final int requestBase = widgetId * 100;
      // FLAG_UPDATE_CURRENT lets a redraw replace the extras of an existing pending intent with
      // the same request code, and FLAG_IMMUTABLE keeps others from changing them.
      final int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
      final long now = System.currentTimeMillis();
      // Past this moment a timer may have been stopped elsewhere: the clock stops there and asks
      // for a refresh instead of counting on.
      final long trustedUntil = state.refreshedAt + WidgetUpdater.RELOAD_INTERVAL_MS;
      // Every row of this draw shares the same frozen flag, which is taken from one reading of the
      // clock.
      final boolean frozen = now > trustedUntil;

      List<TimerRow> timerRows = TimerWidgetProvider.timerRows;
      // Timers with a queued stop are left out, so the rows below move up.
      List<RunningTimer> running = new ArrayList<>();
      for (Object entry : company.timers) {
         RunningTimer timer = (RunningTimer) entry;
         // The key must be built exactly as queuedStops builds it: taskId, then @, then
         // runningSince in decimal. Otherwise a queued stop would not hide its timer.
         if (!stopped.contains(timer.taskId + "@" + timer.runningSince)) {
            running.add(timer);
         }
      }

      for (int index = 0; index < timerRows.size(); index++) {
         TimerRow row = timerRows.get(index);
         // Slots beyond the running timers are hidden, and timers beyond the last slot are not
         // shown.
         RunningTimer timer = index < running.size() ? running.get(index) : null;

         WidgetLayout.setVisible(views, row.rowId, timer != null);

         if (timer == null) {
            continue;
         }

         views.setTextViewText(row.titleId, timer.description);
         views.setTextViewText(row.clientId, timer.client);

         // The time already tracked counts as if the timer had started that much earlier.
         final long countedFrom = timer.runningSince - timer.priorSeconds * 1000L;

         WidgetLayout.setVisible(views, row.clockId, !frozen);
         WidgetLayout.setVisible(views, row.frozenId, frozen);
         WidgetLayout.setVisible(views, row.statusId, frozen);

         if (frozen) {
            // The frozen text shows the total as of trustedUntil; trustedUntil 1,060,000 with
            // countedFrom 940,000 gives 120 seconds, shown as 02:00.
            views.setTextViewText(row.frozenId, DateUtils.formatElapsedTime((trustedUntil - countedFrom) / 1000L));
            views.setTextViewText(row.statusId, WidgetUpdater.refreshHint(state, company, context));
         } else {
            // The chronometer counts from a base on the elapsedRealtime clock.
            views.setChronometer(row.clockId, SystemClock.elapsedRealtime() - (now - countedFrom), null, true);
         }

         WidgetLayout.setVisible(views, row.stopId, timer.canStop);

         if (timer.canStop) {
            // The extras carry the taskId and runningSince that form the queued-stop key, plus the
            // company and the user the timer belongs to.
            Intent stop = new Intent(context, WidgetCommandReceiver.class)
                  .setAction("com.rentatix.admin.homewidgets.STOP")
                  .putExtra("taskId", timer.taskId)
                  .putExtra("companyId", company.id)
                  .putExtra("userId", state.userId)
                  .putExtra("runningSince", timer.runningSince);
            views.setOnClickPendingIntent(row.stopId,
                  PendingIntent.getBroadcast(context, requestBase + 20 + index, stop, flags));
         }
      }

      List<RecentRow> recentRows = TimerWidgetProvider.recentRows;

      for (int index = 0; index < recentRows.size(); index++) {
         RecentRow row = recentRows.get(index);
         // Recent tasks are taken by index with no filtering against queued stops.
         RecentTask task = index < company.recentTasks.size() ? (RecentTask) company.recentTasks.get(index) : null;

         WidgetLayout.setVisible(views, row.rowId, task != null);

         if (task == null) {
            continue;
         }

         views.setTextViewText(row.titleId, task.description);
         views.setTextViewText(row.clientId, task.client);

         // Extras do not tell pending intents apart, so each row needs its own request code.
         Intent start = new Intent(context, WidgetStartActivity.class)
               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               .putExtra("taskId", task.taskId)
               .putExtra("companyId", company.id)
               .putExtra("userId", state.userId);
         views.setOnClickPendingIntent(row.rowId,
               PendingIntent.getActivity(context, requestBase + 30 + index, start, flags));
      }

      // A tap outside any row or button opens the company's dashboard on the widget's +4 request
      // code, the same one the status views use.
      views.setOnClickPendingIntent(android.R.id.background,
            WidgetUpdater.deepLink(context, "/dashboard", company.id, requestBase + 4));
      return views;
   }

   /** The queued stop commands, as "taskId@runningSince", until Dart deletes them. */
   private static Set<String> queuedStops(Context context) {
      Set<String> stops = new HashSet<>();
      // Every queued command is read, but only those whose kind is stop are kept; start commands
      // and others are skipped.
      for (Object queued : CommandStore.takeCommands(context)) {
         try {
            JSONObject command = new JSONObject((String) ((Map) queued).get("json"));
            if ("stop".equals(command.optString("kind"))) {
               // optLong gives 0 for a missing runningSince, so such a stop only matches a timer
               // whose runningSince is 0.
               stops.add(command.optString("taskId") + "@" + command.optLong("runningSince"));
            }
         } catch (JSONException e) {
            // A command that cannot be read stops nothing.
         }
      }
      return stops;
   }
}
