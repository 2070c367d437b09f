/*
 * Closed int range whose iteration comes from IntProgression with the given step.
 */
package unnamed;

/** A closed range of ints; empty when last is below first. */
public final class IntRange extends IntProgression {
   public IntRange(int first, int last, int step) {
      super(first, last, step);
   }
}
