/*
 * Gives a capacity hint for building a list from an iterable: the exact size when it is a
 * Collection, otherwise a fixed guess of 10.
 */
package unnamed;

import java.util.Collection;

public abstract class SizeHints {
   /** The size of a collection, or 10 for an iterable of unknown size. */
   public static int sizeOrDefault(Iterable iterable) {
      return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
   }
}
