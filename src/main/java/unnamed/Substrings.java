/*
 * Cuts text at the first occurrence of a delimiter character; for example, ("a:b:c", ':') gives
 * "a".
 */
package unnamed;

public abstract class Substrings {
   /** The part before the first {@code delimiter}, or the whole text when there is none. */
   public static String before(String text, char delimiter) {
      int index = text.indexOf(delimiter);
      return index == -1 ? text : text.substring(0, index);
   }
}
