/*
 * Builds package-info query flags that request providers and also match disabled components.
 */
package unnamed;

import android.content.pm.PackageManager;

public abstract class PackageFlags {
   public static PackageManager.PackageInfoFlags defaultFlags() {
      return PackageManager.PackageInfoFlags.of(PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
   }
}
