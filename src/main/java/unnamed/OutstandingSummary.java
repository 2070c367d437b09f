/*
 * Holds a company's unpaid total and count along with the past-due part. It is an immutable value
 * that is built once and read through its public fields.
 */
package unnamed;

/** What is still unpaid, and how much of it is past due. */
public final class OutstandingSummary {
   public final Amount amount;
   public final int count;
   /**
    * The boxed type allows a null past-due count, unlike the plain int count.
    */
   public final Integer pastDueCount;
   public final boolean exact;
   public final Amount pastDueAmount;
   public final Double pastDueRatio;

   public OutstandingSummary(Amount amount, int count, Integer pastDueCount, boolean exact, Amount pastDueAmount,
         Double pastDueRatio) {
      this.amount = amount;
      this.count = count;
      this.pastDueCount = pastDueCount;
      this.exact = exact;
      this.pastDueAmount = pastDueAmount;
      this.pastDueRatio = pastDueRatio;
   }
}
