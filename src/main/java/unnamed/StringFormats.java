/*
 * Builds numbered names by concatenating a prefix and an int.
 */
package unnamed;

public abstract class StringFormats {
   /** The prefix followed by the number, e.g. ("shared_", 3) gives "shared_3". */
   public static String format(String prefix, int number) {
      return prefix + number;
   }
}
