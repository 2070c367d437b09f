/*
 * An immutable record of one reporting period: its labels, its end date, when it was fetched, and
 * the invoice, payment and expense figures for that span.
 */
package unnamed;

/** One period of a company's figures (this month, last 30 days, this year). */
public final class PeriodSummary {
   public final String label;
   public final String rolloverLabel;
   public final String endDate;
   /**
    * The boxed type lets a period carry no fetch time at all.
    */
   public final Long fetchedAt;
   public final Figure invoices;
   public final Figure payments;
   public final Figure expenses;

   public PeriodSummary(String label, String rolloverLabel, String endDate, Long fetchedAt, Figure invoices,
         Figure payments, Figure expenses) {
      this.label = label;
      this.rolloverLabel = rolloverLabel;
      this.endDate = endDate;
      this.fetchedAt = fetchedAt;
      this.invoices = invoices;
      this.payments = payments;
      this.expenses = expenses;
   }
}
