/*
 * Small factories for sets.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ListUtils {
   public static Set setOf(Object element) {
      // An immutable one-element set.
      return Collections.singleton(element);
   }

   /** An insertion-ordered set of the elements. */
   public static Set toSet(Object[] elements) {
      // LinkedHashSet drops later duplicates and keeps first-seen order: [b, a, b] gives {b, a}.
      return new LinkedHashSet(Arrays.asList(elements));
   }
}
