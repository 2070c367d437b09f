/*
 * Copies arrays and varargs into new ArrayLists, which callers may grow or shrink freely.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Arguments {
   /** A new list of the array's values. */
   public static List asList(Object[] array) {
      return listOf(array);
   }

   /** A new list of the given values, in order; nulls are kept. */
   public static List listOf(Object... values) {
      // Arrays.asList is fixed-size and backed by the array, so copying it detaches the result.
      return new ArrayList(Arrays.asList(values));
   }
}
