// Stand-in for androidx core's system-bar appearance controller (a library we do not have).
package unnamed;

/** Switches the status and navigation bars between light and dark content. */
public abstract class BarAppearanceController {
   public abstract void setLightStatusBars(boolean light);

   public abstract void setLightNavigationBars(boolean light);
}
