/*
 * Groups the invoices a widget flags for attention, holding its own copies of both lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Invoices that need attention: past due, due soon, and the next one due. */
public final class AttentionList {
   public final ArrayList pastDue;
   public final ArrayList dueSoon;
   public final InvoiceItem nextDue;

   public AttentionList(List pastDue, List dueSoon, InvoiceItem nextDue) {
      // Copied, so later changes to the caller's lists never reach this object.
      this.pastDue = new ArrayList(pastDue);
      this.dueSoon = new ArrayList(dueSoon);
      this.nextDue = nextDue;
   }
}
