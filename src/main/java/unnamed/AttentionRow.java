/*
 * Bundles the seven view ids of one widget row, so code filling a row is handed one object instead
 * of seven ints.
 */
package unnamed;

/** The view ids of one row of the attention widget. */
public final class AttentionRow {
   public final int headerId;
   public final int rowId;
   public final int titleId;
   public final int amountId;
   public final int subtitleId;
   public final int gapId;
   public final int emailId;

   /**
    * All parameters are plain ints, so a swapped pair still compiles but targets the wrong view.
    */
   public AttentionRow(int headerId, int rowId, int titleId, int amountId, int subtitleId, int gapId, int emailId) {
      this.headerId = headerId;
      this.rowId = rowId;
      this.titleId = titleId;
      this.amountId = amountId;
      this.subtitleId = subtitleId;
      this.gapId = gapId;
      this.emailId = emailId;
   }
}
