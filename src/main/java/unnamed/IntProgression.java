/*
 * Iterable range with a step; each iterator call starts a fresh walk, so one progression can be
 * looped over many times.
 */
package unnamed;

import java.util.Iterator;

/** The ints from first to last (inclusive) by step. */
public class IntProgression implements Iterable<Integer> {
   public final int first;
   public final int last;
   public final int step;

   public IntProgression(int first, int last, int step) {
      this.first = first;
      this.last = last;
      this.step = step;
   }

   @Override
   public Iterator<Integer> iterator() {
      return new IntIterator(first, last, step);
   }
}
