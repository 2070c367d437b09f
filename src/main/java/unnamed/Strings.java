/*
 * Small string helpers; equal accepts nulls on either side.
 */
package unnamed;

public abstract class Strings {
   /** Null-safe equality: two nulls are equal. */
   public static boolean equal(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
   }

   public static boolean startsWith(String text, String prefix) {
      // Both arguments must be non-null here, unlike equal above.
      return text.startsWith(prefix);
   }
}
