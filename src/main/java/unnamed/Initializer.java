/*
 * Supplier for a Lazy that collects the package's own provider authorities. It reads the package's
 * provider list, splits each multi-authority entry and returns a HashSet, so checking a host is a
 * single lookup. Failures propagate to the Lazy, which then runs this again on the next call.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Computes a Lazy's value. Kind 5 (the only one in this build): the authorities of the activity's
 * own content providers, which a share must never make the app read.
 */
public final class Initializer implements Supplier<Object> {
   public final int kind;
   public final Object receiver;

   public Initializer(int kind, Object receiver) {
      this.kind = kind;
      this.receiver = receiver;
   }

   @Override
   public Object get() {
      // receiver must be an Activity, or this cast throws ClassCastException.
      Activity activity = (Activity) this.receiver;
      PackageManager manager = activity.getPackageManager();
      PackageInfo info;
      try {
         // Disabled providers count too: a disabled provider can be enabled later.
         info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? manager.getPackageInfo(activity.getPackageName(), PackageFlags.defaultFlags())
            : manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
      } catch (PackageManager.NameNotFoundException e) {
         // Thrown on, so no shared file is read while the own authorities are unknown.
         throw new IllegalStateException(e);
      }
      // A set drops duplicates when several providers list the same authority.
      Set<String> hosts = new HashSet<>();
      // providers can be null; the result is then an empty set.
      if (info.providers != null) {
         for (ProviderInfo provider : info.providers) {
            if (provider.authority == null) {
               continue;
            }
            // One provider may declare several authorities, separated by ';'.
            for (String authority : provider.authority.split(";")) {
               if (!authority.isEmpty()) {
                  hosts.add(authority);
               }
            }
         }
      }
      return hosts;
   }
}
