// Stand-in for the Flutter engine (a host program we do not have): the activity that hosts the
// engine. On create it attaches a fresh engine (one EngineMessenger) to the activity, on destroy
// it detaches it.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class EngineHostActivity extends Activity {
   /** The engine fragment, when one hosts the engine; null when the activity hosts it itself. */
   public EngineFragment fragment;
   public final Controller controller = new Controller();
   /** The engine attached in onCreate; tests reach the messenger as binding.executor.messenger. */
   public EngineBinding binding;

   /** The host's delegate: it knows the host that holds the fragments. */
   public static final class Controller {
      public final FlutterHost host = new FlutterHost();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      binding = new EngineBinding(new EngineMessenger());
      onAttachedToEngine(binding);
   }

   @Override
   protected void onDestroy() {
      onDetachedFromEngine(binding);
      super.onDestroy();
   }

   /** Called once the engine is ready: the place to register channels. */
   public void onAttachedToEngine(EngineBinding binding) {
   }

   /** Called when the engine goes away: the place to clear channels. */
   public void onDetachedFromEngine(EngineBinding binding) {
   }
}
