/*
 * Thin static wrappers over WindowInsets.Builder and WindowInsetsController calls. The appearance
 * helpers pass a value together with a mask, so each changes only the bits in its mask.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
  public static void noop() {
  }

  public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
    builder.setInsets(typeMask, insets);
  }

  public static void setLightStatusBars(WindowInsetsController controller, int appearance) {
    // Only the light-status-bar bit is touched: passing that flag as appearance turns it on, and
    // passing 0 turns it off.
    controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
  }

  public static void setLightNavigationBars(WindowInsetsController controller, int appearance) {
    controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  public static void clearAppearance(WindowInsetsController controller, int appearance) {
    // A zero value with the given mask clears exactly those appearance bits and leaves the others
    // untouched.
    controller.setSystemBarsAppearance(0, appearance);
  }
}
