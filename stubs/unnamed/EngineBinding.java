// Stand-in for the Flutter engine (a host program we do not have): one running engine as the
// host hands it to the activity and to the plugin registrant.
package unnamed;

public final class EngineBinding {
   public final Executor executor;
   /** Set by PermissionHelper.register when the plugin registrant ran for this engine. */
   public boolean pluginsRegistered;

   /** The engine's Dart side, reached through its messenger. */
   public static final class Executor {
      public final Messenger messenger;

      Executor(Messenger messenger) {
         this.messenger = messenger;
      }
   }

   public EngineBinding(Messenger messenger) {
      this.executor = new Executor(messenger);
   }
}
