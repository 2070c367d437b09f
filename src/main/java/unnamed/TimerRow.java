/*
 * Groups the view ids of one running-timer slot, so the timer widget can fill its slots by index.
 */
package unnamed;

/** The view ids of one running-timer slot of the timer widget. */
public final class TimerRow {
   public final int rowId;
   public final int titleId;
   public final int clientId;
   /**
    * The live chronometer and the frozen text share one slot: exactly one of them is visible, and
    * the status line shows together with the frozen text.
    */
   public final int clockId;
   public final int frozenId;
   public final int statusId;
   public final int stopId;

   public TimerRow(int rowId, int titleId, int clientId, int clockId, int frozenId, int statusId, int stopId) {
      this.rowId = rowId;
      this.titleId = titleId;
      this.clientId = clientId;
      this.clockId = clockId;
      this.frozenId = frozenId;
      this.statusId = statusId;
      this.stopId = stopId;
   }
}
