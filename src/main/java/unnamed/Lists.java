/*
 * Shared list constants and a one-element list factory.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class Lists {
   /** The shared, read-only empty list. */
   public static final List EMPTY = Collections.emptyList();

   public static List of(Object element) {
      // Delegates to ListFactory.single, so the list is immutable.
      return ListFactory.single(element);
   }
}
