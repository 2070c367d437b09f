/*
 * Builds insertion-ordered maps from pairs, sized up front so they are not rehashed while filling.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
   /** A hash capacity that holds the expected number of entries without rehashing. */
   public static int mapCapacity(int expectedSize) {
      // A negative size passes through unchanged, so the map constructor rejects it.
      if (expectedSize < 0) {
         return expectedSize;
      }
      if (expectedSize < 3) {
         // Small sizes just add one slot.
         return expectedSize + 1;
      }
      if (expectedSize < (1 << 30)) {
         // Dividing by the 0.75 load factor keeps the count under the resize threshold: 4 gives
         // (int)(5.33 + 1) = 6.
         return (int) (expectedSize / 0.75F + 1.0F);
      }
      // At 2^30 or more, the largest int is used.
      return Integer.MAX_VALUE;
   }

   /** An insertion-ordered map of the pairs; a later pair replaces an earlier one with its key. */
   public static Map fromPairs(Pair[] pairs) {
      Map map = new LinkedHashMap(mapCapacity(pairs.length));
      for (Pair pair : pairs) {
         map.put(pair.first, pair.second);
      }
      return map;
   }

   public static Map mapOf(Pair... pairs) {
      return fromPairs(pairs);
   }
}
