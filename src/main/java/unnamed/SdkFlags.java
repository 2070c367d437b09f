package unnamed;

import android.os.Build;

public abstract class SdkFlags {
  public static final int DEFAULT_FLAGS;

  static {
    // DEFAULT_FLAGS is always 0; the lookups below run only from API 30.
    DEFAULT_FLAGS = 0;
    int sdkInt = Build.VERSION.SDK_INT;
    // The queried versions are not kept.
    if (sdkInt >= 30) {
      SdkExtensionVersions.get(30);
    }
    if (sdkInt >= 30) {
      SdkExtensionVersions.get(31);
    }
    if (sdkInt >= 30) {
      SdkExtensionVersions.get(33);
    }
    if (sdkInt >= 30) {
      SdkExtensionVersions.get(1_000_000);
    }
  }
}
