// Stand-in for the keyboard plugin and the androidx window-insets reader it uses (libraries we do not have).
package unnamed;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import java.util.HashMap;
import java.util.Map;

/** The plugin's switches: whether it logs, and the channel it logs to. */
final class SuperKeyboard {
   static boolean enabled;
   static ChannelHandle channel;
}

/** The activity whose window the keyboard is measured in. */
final class Keyboard {
   final Activity activity;

   Keyboard(Activity activity) {
      this.activity = activity;
   }
}

enum KeyboardStatus {
   Open
}

/** What Dart is told about the keyboard; insets in density-independent pixels. */
final class KeyboardState {
   final float density;
   float bottomInset;
   float topInset;
   KeyboardStatus status;
   // Set when Dart attaches; null before.
   ChannelHandle channel;

   KeyboardState(float density) {
      this.density = density;
   }

   Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("status", status == null ? null : status.name());
      map.put("bottomInset", (double) bottomInset);
      map.put("topInset", (double) topInset);
      return map;
   }
}

final class InsetsReader {
   /** The insets the view's window got, null while it is not attached. */
   static InsetsSnapshot rootInsets(View view) {
      WindowInsets insets = view.getRootWindowInsets();
      return insets == null ? null : new InsetsSnapshot(new InsetsImpl(insets));
   }
}

final class InsetsSnapshot {
   final InsetsImpl impl;

   InsetsSnapshot(InsetsImpl impl) {
      this.impl = impl;
   }
}

final class InsetsImpl {
   final WindowInsets insets;

   InsetsImpl(WindowInsets insets) {
      this.insets = insets;
   }

   /** typeMask as in WindowInsets.Type (ime() is the keyboard). */
   Insets getInsets(int typeMask) {
      return insets.getInsets(typeMask);
   }
}
