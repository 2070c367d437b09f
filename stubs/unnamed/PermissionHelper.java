// Stand-in for the Flutter plugin registrant and the permission plugin (outside code we do not
// have): registers the bundled plugins (none in this build) and asks the system for permissions.
package unnamed;

import android.app.Activity;

public final class PermissionHelper {
   private PermissionHelper() {
   }

   /** Registers the bundled plugins with the engine: none are bundled, so it only marks the run. */
   public static void register(EngineBinding binding) {
      binding.pluginsRegistered = true;
   }

   /** Asks the system for the permissions; the answer comes to the activity under requestCode. */
   public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
      activity.requestPermissions(permissions, requestCode);
   }
}
