// Stand-in for the Flutter engine (a host program we do not have): the fragment that can host
// the engine, with the one launch option the app reads.
package unnamed;

public final class EngineFragment {
   public final Options options;

   public static final class Options {
      /** True when the host registers the plugins itself and the activity must not. */
      public final boolean skipPluginRegistration;

      Options(boolean skipPluginRegistration) {
         this.skipPluginRegistration = skipPluginRegistration;
      }
   }

   public EngineFragment(boolean skipPluginRegistration) {
      this.options = new Options(skipPluginRegistration);
   }
}
