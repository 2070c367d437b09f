/*
 * Implements an action mode that drives an ActionBarContextView directly: title, subtitle, custom
 * view and the title-optional state are read from or written to that view, while menu preparation,
 * item clicks and teardown go to the wrapped callback. The fields are public and assigned from
 * outside, so context, contextView, callback and menu must be set before any method here is used.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class StandaloneActionMode extends BaseActionMode implements MenuCallback {
   public Context context;
   public ActionBarContextView contextView;
   public ActionModeCallbackWrapper callback;
   public MenuModel menu;
   public boolean finished;
   /**
    * Kept weakly so the mode does not keep the custom view reachable; getCustomView returns null
    * once the view is collected or has been cleared.
    */
   public WeakReference customViewRef;

   @Override
   public final void finish() {
      // The finished flag makes finish idempotent, so the callback's onDestroyActionMode runs at most once however
      // often finish is called.
      if (!this.finished) {
         this.finished = true;
         this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
         this.callback.onDestroyActionMode(this);
      }
   }

   @Override
   public final View getCustomView() {
      return this.customViewRef != null ? (View)this.customViewRef.get() : null;
   }

   @Override
   public final MenuModel getMenu() {
      return this.menu;
   }

   @Override
   public final ContextMenuInflater getMenuInflater() {
      return new ContextMenuInflater(this.contextView.getContext());
   }

   @Override
   public final boolean onMenuItemSelected(MenuModel menuModel, MenuItem item) {
      // Item clicks bypass the wrapper and go straight to the wrapped callback, passing this mode.
      return ((ActionModeCallback)this.callback.wrapped).onActionItemClicked(this, item);
   }

   @Override
   public final CharSequence getSubtitle() {
      return this.contextView.getSubtitle();
   }

   @Override
   public final CharSequence getTitle() {
      return this.contextView.getTitle();
   }

   @Override
   public final void invalidate() {
      // Re-runs the callback's prepare step on the current menu.
      this.callback.onPrepareActionMode(this, this.menu);
   }

   @Override
   public final boolean isTitleOptional() {
      return this.contextView.mTitleOptional;
   }

   @Override
   public final void onMenuModeChange(MenuModel menuModel) {
      // Re-prepares the menu first so the overflow shows the updated items; with no presenter,
      // only the prepare step runs.
      this.invalidate();
      OverflowPresenter presenter = this.contextView.mActionMenuPresenter;
      if (presenter != null) {
         presenter.showOverflowMenu();
      }
   }

   @Override
   public final void setCustomView(View view) {
      this.contextView.setCustomView(view);
      this.customViewRef = view != null ? new WeakReference(view) : null;
   }

   @Override
   public final void setSubtitleRes(int resId) {
      // Resolves the resource against the mode's own context, then takes the same path as
      // setSubtitle.
      String text = this.context.getString(resId);
      this.setSubtitle(text);
   }

   @Override
   public final void setSubtitle(CharSequence subtitle) {
      this.contextView.setSubtitle(subtitle);
   }

   @Override
   public final void setTitleRes(int resId) {
      String text = this.context.getString(resId);
      this.setTitle(text);
   }

   @Override
   public final void setTitle(CharSequence title) {
      this.contextView.setTitle(title);
   }

   @Override
   public final void setTitleOptional(boolean titleOptional) {
      // Stores the value in the base class field as well as passing it to the view, while
      // isTitleOptional reads it back from the view.
      this.titleOptionalHint = titleOptional;
      this.contextView.setTitleOptional(titleOptional);
   }
}
