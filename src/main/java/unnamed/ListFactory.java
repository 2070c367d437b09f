/*
 * Builds lists: a growable list is filled in place and returned as is by build, without copying,
 * while single wraps one element.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class ListFactory {
   public static GrowableList newBuilder() {
      return new GrowableList();
   }

   /** Ends building: the list as filled. */
   public static GrowableList build(GrowableList builder) {
      return builder;
   }

   /**
    * Collections.singletonList is immutable, so add or set throws.
    */
   public static List single(Object element) {
      return Collections.singletonList(element);
   }
}
