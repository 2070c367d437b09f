/*
 * An immutable pair of a day and the seconds tracked on it.
 */
package unnamed;

/** Time tracked on one day (yyyy-MM-dd). */
public final class TodaySummary {
   public final String date;
   public final long doneSeconds;

   public TodaySummary(String date, long doneSeconds) {
      this.date = date;
      this.doneSeconds = doneSeconds;
   }
}
