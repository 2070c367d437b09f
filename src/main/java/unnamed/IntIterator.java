/*
 * Iterator over an arithmetic progression that stops once it has returned last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks an {@link IntProgression}; the field {@code hasNext} tells whether a value is left. */
public final class IntIterator implements Iterator<Integer> {
   public final int last;
   public final int step;
   public boolean hasNext;
   public int next;

   public IntIterator(int first, int last, int step) {
      this.last = last;
      this.step = step;
      // The sign of the step sets the direction: 1..3 step 1 starts with a value, while 3..1 step
      // 1 starts empty.
      this.hasNext = step > 0 ? first <= last : first >= last;
      this.next = first;
   }

   @Override
   public boolean hasNext() {
      return hasNext;
   }

   @Override
   public Integer next() {
      return nextInt();
   }

   public int nextInt() {
      if (!hasNext) {
         throw new NoSuchElementException();
      }
      int value = next;
      // The walk ends only on equality with last, so first, last and step must line up: 1..5 step
      // 2 gives 1, 3 and 5.
      if (value == last) {
         hasNext = false;
      } else {
         next += step;
      }
      return value;
   }
}
