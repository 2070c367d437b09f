/*
 * Index and slicing helpers over strings and char sequences, plus a whitespace trim that works on
 * any CharSequence without turning it into a String first.
 */
package unnamed;

public abstract class Text {
   public static int lastIndex(CharSequence text) {
      // An empty text gives -1.
      return text.length() - 1;
   }

   public static int lastIndexOf(String text, char c) {
      return text.lastIndexOf(c);
   }

   /** The part after the last {@code delimiter}, or {@code missing} when there is none. */
   public static String substringAfterLast(String text, char delimiter, String missing) {
      int index = text.lastIndexOf(delimiter);
      // For example, ("a/b/c", '/') gives "c", and a text ending in the delimiter gives an empty
      // string.
      return index == -1 ? missing : text.substring(index + 1);
   }

   /** The first {@code n} characters, or the whole text when it is shorter. */
   public static String take(String text, int n) {
      return text.substring(0, Math.min(n, text.length()));
   }

   /** The text without leading and trailing whitespace (Character.isWhitespace). */
   public static CharSequence trim(CharSequence text) {
      int start = 0;
      int end = text.length() - 1;
      boolean startFound = false;
      while (start <= end) {
         // One loop serves both ends: until the first non-whitespace character it tests start, and
         // afterwards it tests end. For example, "  ab " stops start at 2, then moves end from 4
         // to 3, giving "ab".
         boolean match = Character.isWhitespace(text.charAt(startFound ? end : start));
         if (!startFound) {
            if (!match) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!match) {
               break;
            }
            end--;
         }
      }
      // Text that is all whitespace pushes start past end, so end + 1 equals start and the result
      // is empty.
      return text.subSequence(start, end + 1);
   }
}
