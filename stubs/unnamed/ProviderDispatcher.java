// Stand-in for the Kotlin helper the widget providers' shared setup builds from a map (a library we do not have).
package unnamed;

import java.util.Collections;
import java.util.Map;

/** Looks handlers up by key in the map its builder collected. */
public final class ProviderDispatcher {
   public final Map providers;

   public ProviderDispatcher(ProviderMapBuilder builder) {
      this.providers = Collections.unmodifiableMap(builder.map);
   }
}
