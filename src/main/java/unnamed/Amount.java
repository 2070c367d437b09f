/*
 * Holds one money value's two prepared texts; Formatting.formatAmount chooses which of them a
 * widget shows.
 */
package unnamed;

/** An amount as the app formatted it: the full text and a compact form. */
public final class Amount {
   public final String full;
   public final String compact;

   public Amount(String full, String compact) {
      this.full = full;
      this.compact = compact;
   }
}
