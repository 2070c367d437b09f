/*
 * Runnable posted to the main thread that invokes a Dart method; every kind other than 0 sends
 * commandsAvailable.
 */
package unnamed;

/**
 * Tells Dart, on the main thread, that widgets want fresh data (kind 0: updateRequested) or that
 * widget commands are queued (kind 1: commandsAvailable).
 */
public final class HomeWidgetsTask implements Runnable {
   public final HomeWidgetsPlugin plugin;
   public final int kind;

   public HomeWidgetsTask(HomeWidgetsPlugin plugin, int kind) {
      this.plugin = plugin;
      this.kind = kind;
   }

   @Override
   public void run() {
      // With no arguments and no result callback, the notification is fire-and-forget.
      plugin.channel.invoke(kind == 0 ? "updateRequested" : "commandsAvailable", null, null);
   }
}
