// Stand-in for the Kotlin map builder the widget providers' shared setup uses (a library we do not have).
package unnamed;

import java.util.LinkedHashMap;

/** Collects entries in insertion order, sized for the expected count. */
public final class ProviderMapBuilder {
   public final LinkedHashMap map;

   public ProviderMapBuilder(int expectedSize) {
      this.map = new LinkedHashMap(MapUtils.mapCapacity(expectedSize));
   }
}
