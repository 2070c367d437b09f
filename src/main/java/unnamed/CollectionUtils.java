/*
 * Static helpers that build new lists or strings from iterables and never change their inputs;
 * even sorted works on a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CollectionUtils {
   public static boolean contains(Iterable iterable, Object element) {
      // A Collection uses its own contains, which may be faster than a scan; other iterables are
      // walked and compared with Strings.equal.
      if (iterable instanceof Collection) {
         return ((Collection) iterable).contains(element);
      }
      for (Object item : iterable) {
         if (Strings.equal(item, element)) {
            return true;
         }
      }
      return false;
   }

   public static ArrayList copyOf(Collection collection) {
      return toList(collection);
   }

   public static Object getOrNull(List list, int index) {
      // Indexes out of range, negative ones included, give null instead of throwing, just as a
      // stored null does.
      return index >= 0 && index < list.size() ? list.get(index) : null;
   }

   /**
    * Joins the elements' texts. mask marks the parameters left at their defaults: bit 0 the
    * separator (", "), bit 1 the prefix and bit 2 the postfix (""); the callers pass no transform.
    */
   public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix,
         CharSequence postfix, Object transform, int mask) {
      // A set bit overrides the passed argument, so callers may pass null for any defaulted
      // parameter.
      if ((mask & 1) != 0) {
         separator = ", ";
      }
      if ((mask & 2) != 0) {
         prefix = "";
      }
      if ((mask & 4) != 0) {
         postfix = "";
      }
      StringBuilder builder = new StringBuilder(prefix);
      int count = 0;
      for (Object element : iterable) {
         // count++ is a post-increment, so the first element sees 0 and gets no separator; with
         // the defaults, [a, b] gives "a, b".
         if (count++ > 0) {
            builder.append(separator);
         }
         // String.valueOf writes a null element as "null".
         builder.append(String.valueOf(element));
      }
      return builder.append(postfix).toString();
   }

   public static ArrayList plus(Collection a, Collection b) {
      // Sized to both collections up front, so the list does not grow while copying.
      ArrayList list = new ArrayList(a.size() + b.size());
      list.addAll(a);
      list.addAll(b);
      return list;
   }

   public static List sorted(Iterable iterable, java.util.Comparator comparator) {
      // Sorting a copy leaves the caller's iterable untouched, and List.sort is stable, so equal
      // elements keep their order.
      ArrayList list = toList(iterable);
      list.sort(comparator);
      return list;
   }

   /** The first n elements. */
   public static ArrayList take(Iterable iterable, int n) {
      ArrayList list = new ArrayList();
      for (Object element : iterable) {
         // Checking before adding stops the walk as soon as n elements are held; n of 0 gives an
         // empty list, and a negative n never matches, so every element is taken.
         if (list.size() == n) {
            break;
         }
         list.add(element);
      }
      return list;
   }

   public static ArrayList toList(Iterable iterable) {
      ArrayList list = new ArrayList();
      for (Object element : iterable) {
         list.add(element);
      }
      return list;
   }
}
