/*
 * Holds everything a widget shows for one company: its identity, its permission, its figures, its
 * timers and its recent tasks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** One company of the dashboard; snapshot is null when it has no figures. */
public final class CompanyState {
   public final String id;
   public final String name;
   public final String accent;
   /**
    * The fields are final, but the copied lists stay ordinary mutable ArrayLists.
    */
   public final boolean canViewDashboard;
   public final CompanySnapshot snapshot;
   public final ArrayList timers;
   public final int runningCount;
   public final ArrayList recentTasks;
   public final TodaySummary today;

   public CompanyState(String id, String name, String accent, boolean canViewDashboard, CompanySnapshot snapshot,
         List timers, int runningCount, List recentTasks, TodaySummary today) {
      this.id = id;
      this.name = name;
      this.accent = accent;
      this.canViewDashboard = canViewDashboard;
      this.snapshot = snapshot;
      // The timer and task lists are copied, so later changes to the caller's lists leave this
      // state as it was; a null list throws here.
      this.timers = new ArrayList(timers);
      this.runningCount = runningCount;
      this.recentTasks = new ArrayList(recentTasks);
      this.today = today;
   }
}
