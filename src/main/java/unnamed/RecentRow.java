/*
 * Groups the layout view ids of one recent-task row, so the timer widget can fill and wire its
 * rows by index.
 */
package unnamed;

/** The view ids of one recent-task row of the timer widget. */
public final class RecentRow {
   /**
    * This is the row's own view: it is shown or hidden as a whole and is the row's tap target.
    */
   public final int rowId;
   public final int glyphId;
   public final int titleId;
   public final int clientId;

   public RecentRow(int rowId, int glyphId, int titleId, int clientId) {
      this.rowId = rowId;
      this.glyphId = glyphId;
      this.titleId = titleId;
      this.clientId = clientId;
   }
}
