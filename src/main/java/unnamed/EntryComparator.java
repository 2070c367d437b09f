/*
 * Sorts string-keyed map entries so that longer keys are handled before shorter ones.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

/** Orders map entries by key, longer keys first, so that no key replaces the start of another. */
public final class EntryComparator implements Comparator<Map.Entry> {
   public final int kind;

   public EntryComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public int compare(Map.Entry a, Map.Entry b) {
      // Comparing b before a reverses the order, so "ab" comes before "a"; equal lengths compare
      // as 0, and non-String keys throw ClassCastException.
      return Integer.compare(((String) b.getKey()).length(), ((String) a.getKey()).length());
   }
}
