/*
 * Array helper that gathers the non-null elements into a new list, keeping their order.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ArrayUtils {
   /** The non-null elements, in order. */
   public static ArrayList filterNotNull(Object[] array) {
      ArrayList list = new ArrayList();
      // An empty or all-null array gives an empty list.
      for (Object element : array) {
         if (element != null) {
            list.add(element);
         }
      }
      return list;
   }
}
