/*
 * Pairs a Matcher with the text it searched, and lists the match's group values as plain strings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** One match of a pattern in a text. */
public final class RegexMatch {
   public final Matcher matcher;
   public final CharSequence input;

   public RegexMatch(Matcher matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }

   /** Group 0 (the whole match) and then each group; "" for a group that took no part. */
   public List groupValues() {
      List values = new ArrayList();
      // The loop runs from 0 through groupCount inclusive, so a pattern with two groups gives
      // three entries.
      for (int i = 0; i <= matcher.groupCount(); i++) {
         String group = matcher.group(i);
         values.add(group != null ? group : "");
      }
      return values;
   }
}
