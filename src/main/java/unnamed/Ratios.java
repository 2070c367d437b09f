/*
 * Pins any ratio into the closed range 0 to 1 before it is used further.
 */
package unnamed;

public abstract class Ratios {
   /** Keeps a ratio within 0..1. */
   public static double clampUnit(double ratio) {
      // For example, 1.4 gives 1.0 and -0.2 gives 0.0.
      return Math.max(0.0, Math.min(1.0, ratio));
   }
}
