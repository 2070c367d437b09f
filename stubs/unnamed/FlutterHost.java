// Stand-in for the Flutter engine (a host program we do not have): the host behind the activity's
// delegate, holding the fragments it added by tag.
package unnamed;

import java.util.HashMap;

public final class FlutterHost {
   public final Fragments fragmentManager = new Fragments();

   public static final class Fragments {
      public final HashMap<String, Object> byTag = new HashMap<>();

      /** The fragment added under tag, or null. */
      public Object findByTag(String tag) {
         return byTag.get(tag);
      }
   }
}
