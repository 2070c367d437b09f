/*
 * Immutable pairing of an intake's type with its payload text, held in the pending map until it is
 * consumed.
 */
package unnamed;

/** One share or link waiting in {@link IntakeRegistry} for the main activity. */
public final class IntakeItem {
   public final IntakeType type;
   public final String payload;

   public IntakeItem(IntakeType type, String payload) {
      this.type = type;
      this.payload = payload;
   }
}
