/*
 * DEFAULT_FLAGS is always 0. The static initializer only queries SDK extension versions when
 * running on Android R or later, and it keeps none of the results.
 */
package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

public abstract class SdkFlags {
  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
    int sdkInt = Build.VERSION.SDK_INT;
    // The queried versions are not kept.
    if (sdkInt >= Build.VERSION_CODES.R) {
      SdkExtensionVersions.get(Build.VERSION_CODES.R);
    }
    if (sdkInt >= Build.VERSION_CODES.R) {
      SdkExtensionVersions.get(Build.VERSION_CODES.S);
    }
    if (sdkInt >= Build.VERSION_CODES.R) {
      SdkExtensionVersions.get(Build.VERSION_CODES.TIRAMISU);
    }
    if (sdkInt >= Build.VERSION_CODES.R) {
      SdkExtensionVersions.get(SdkExtensions.AD_SERVICES);
    }
  }
}
