/*
 * Value object for one period figure; change and good are boxed, and Formatting treats null as
 * absent or unrated.
 */
package unnamed;

/** A period figure: its amount, the change in percent and whether that change is good. */
public final class Figure {
   public final Amount amount;
   public final Integer change;
   public final Boolean good;

   public Figure(Amount amount, Integer change, Boolean good) {
      this.amount = amount;
      this.change = change;
      this.good = good;
   }
}
