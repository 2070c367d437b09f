/*
 * Chooses the scroll delegate once, at construction: API 35 and newer wrap the given view, and
 * older levels get a legacy delegate.
 */
package unnamed;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

public final class ScrollDelegateHolder {
   public final ScrollDelegate delegate;

   public ScrollDelegateHolder(NestedScrollView view) {
      this.delegate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new ApiV35ScrollDelegate(view) : new LegacyScrollDelegate();
   }
}
