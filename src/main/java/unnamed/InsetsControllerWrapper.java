/*
 * Switches the status and navigation bars between light and dark content for one window. Both
 * setters feed setAppearance, which sets or clears a single flag. It changes either the decor
 * view's system UI visibility bits or the insets controller's appearance bits, and leaves every
 * other flag as it was.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class InsetsControllerWrapper extends BarAppearanceController {
  public final WindowInsetsController controller;
  public final Window window;

  public InsetsControllerWrapper(Window window) {
    super();
    this.controller = window.getInsetsController();
    this.window = window;
  }

  @Override
  public void setLightStatusBars(boolean colorLight) {
    // The legacy flag and the controller flag for the status bar differ, so both are passed and
    // setAppearance uses the one that fits its path.
    setAppearance(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, colorLight);
  }

  @Override
  public void setLightNavigationBars(boolean colorLight) {
    // Same value as View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
    int flags = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    setAppearance(flags, flags, colorLight);
  }

  // Uses the legacy system UI flags while a window is known, the controller otherwise.
  public final void setAppearance(int systemUiFlags, int appearanceFlag, boolean colorLight) {
    if (window != null) {
      if (colorLight) {
        View decorView = window.getDecorView();
        // OR adds only the requested bit and keeps the other visibility flags.
        decorView.setSystemUiVisibility(systemUiFlags | decorView.getSystemUiVisibility());
      } else {
        View decorView = window.getDecorView();
        // Masking with the complement clears just that bit; for example, flag 0x2 against current
        // flags 0x6 leaves 0x4.
        decorView.setSystemUiVisibility((~systemUiFlags) & decorView.getSystemUiVisibility());
      }
    } else if (colorLight) {
      // Value and mask are both the flag, so only that appearance bit is turned on.
      controller.setSystemBarsAppearance(appearanceFlag, appearanceFlag);
    } else {
      WindowInsetsHelper.clearAppearance(controller, appearanceFlag);
    }
  }
}
