package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Arguments {
   /** A fixed-size list backed by the array. */
   public static List asList(Object[] array) {
      return Arrays.asList(array);
   }

   /** A new list of the given values, in order; nulls are kept. */
   public static List listOf(Object... values) {
      return new ArrayList(Arrays.asList(values));
   }
}
