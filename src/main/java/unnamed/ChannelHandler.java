/*
 * Serves three Dart method channels from one class. The kind fixed at construction decides which
 * single method name is answered, and every other name on that channel falls through to
 * notImplemented. Share intake drains the ready share payloads from IntakeRegistry, identity reads
 * the package's own PackageInfo, and settings opens the system app-details screen. Each answering
 * branch calls the result exactly once and returns, so the breaks lead only to the shared
 * notImplemented call.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

/**
 * Answers Dart's calls on one of the main activity's channels, chosen by kind: 0 share_intake
 * (takeShares), 1 app_identity (get), 2 app_settings (open). Anything else is not implemented.
 */
public final class ChannelHandler implements MethodCallHandler {
   public final Activity activity;
   public final int kind;

   public ChannelHandler(Activity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      String method = call.method;
      switch (kind) {
         case 0:
            if ("takeShares".equals(method)) {
               // Each payload is the JSON text of one share's files array.
               result.success(IntakeRegistry.take(IntakeType.SHARE));
               return;
            }
            break;
         case 1:
            if ("get".equals(method)) {
               answerIdentity(result);
               return;
            }
            break;
         case 2:
            if ("open".equals(method)) {
               // The package: URI names this app, so the screen opens on its own details page.
               Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                     Uri.fromParts("package", activity.getPackageName(), null));
               boolean started;
               try {
                  activity.startActivity(intent);
                  started = true;
               } catch (ActivityNotFoundException e) {
                  started = false;
               }
               // When no activity handles the intent, Dart gets false instead of an error.
               result.success(started);
               return;
            }
            break;
      }
      result.notImplemented();
   }

   private void answerIdentity(MethodResult result) {
      String packageName = activity.getPackageName();
      PackageInfo info;
      try {
         // Flags 0 asks for the basic fields only, which already hold the version name and code.
         info = activity.getPackageManager().getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
         // The exception message becomes the error message and no details are sent; getMessage may
         // return null.
         result.error("app_identity", e.getMessage(), null);
         return;
      }
      HashMap<String, Object> identity = new HashMap<>();
      identity.put("packageName", packageName);
      identity.put("versionName", info.versionName);
      // The conditional widens the int branch to long, so Dart always receives a Long;
      // getLongVersionCode exists only from API 28.
      identity.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
      result.success(identity);
   }
}
