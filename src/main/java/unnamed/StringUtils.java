/*
 * Wraps String.replace, which treats the target as literal text, so characters such as dots or
 * brackets need no escaping.
 */
package unnamed;

public abstract class StringUtils {
   /** Replaces every occurrence of {@code target}, left to right, without regular expressions. */
   public static String replaceAll(String text, String target, String replacement) {
      return text.replace(target, replacement);
   }
}
