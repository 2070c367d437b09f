/*
 * Value object for one invoice in an attention row; the dates are kept as yyyy-MM-dd text, whose
 * string order matches date order.
 */
package unnamed;

/** One invoice row of the attention lists; lateSince and dueDate are yyyy-MM-dd or null. */
public final class InvoiceItem {
   public final String id;
   public final String number;
   public final String client;
   public final Amount amount;
   public final String lateSince;
   public final String dueDate;

   public InvoiceItem(String id, String number, String client, Amount amount, String lateSince, String dueDate) {
      this.id = id;
      this.number = number;
      this.client = client;
      this.amount = amount;
      this.lateSince = lateSince;
      this.dueDate = dueDate;
   }
}
