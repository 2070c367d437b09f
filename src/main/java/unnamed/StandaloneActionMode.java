package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * Action mode that drives an ActionBarContextView directly and reports menu and lifecycle events
 * to its callback.
 */
public final class StandaloneActionMode extends BaseActionMode implements MenuCallback {
   public Context context;
   public ActionBarContextView contextView;
   public o5 callback;
   public MenuModel menu;
   public boolean finished;
   public WeakReference customViewRef;

   @Override
   public final void finish() {
      // The finished flag makes finish idempotent, so the callback's L runs at most once however
      // often finish is called.
      if (!this.finished) {
         this.finished = true;
         // Sends the window-state-changed accessibility event (32) before the callback is told.
         this.contextView.sendAccessibilityEvent(32);
         this.callback.L(this);
      }
   }

   @Override
   public final View getCustomView() {
      // This is null when no view was set or the view has since been garbage collected.
      return this.customViewRef != null ? (View)this.customViewRef.get() : null;
   }

   @Override
   public final MenuModel getMenu() {
      return this.menu;
   }

   @Override
   public final ContextMenuInflater getMenuInflater() {
      // A new inflater is built on each call and bound to the context view's Context, not to the
      // context field.
      return new ContextMenuInflater(this.contextView.getContext());
   }

   @Override
   public final boolean onMenuItemSelected(MenuModel menuModel, MenuItem item) {
      return ((q1)this.callback.h).J(this, item);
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
      this.callback.N(this, this.menu);
   }

   @Override
   public final boolean isTitleOptional() {
      return this.contextView.x;
   }

   @Override
   public final void prepareMenu(MenuModel menuModel) {
      // The menu is invalidated first, and the overflow is shown only when the context view has a
      // presenter.
      this.invalidate();
      OverflowPresenter presenter = this.contextView.j;
      if (presenter != null) {
         presenter.showOverflowMenu();
      }
   }

   @Override
   public final void setCustomView(View view) {
      this.contextView.setCustomView(view);
      // A null view clears the reference rather than wrapping null.
      this.customViewRef = view != null ? new WeakReference(view) : null;
   }

   @Override
   public final void setSubtitleRes(int i) {
      String text = this.context.getString(i);
      this.setSubtitle(text);
   }

   @Override
   public final void setSubtitle(CharSequence charSequence) {
      this.contextView.setSubtitle(charSequence);
   }

   @Override
   public final void setTitleRes(int i) {
      String text = this.context.getString(i);
      this.setTitle(text);
   }

   @Override
   public final void setTitle(CharSequence charSequence) {
      this.contextView.setTitle(charSequence);
   }

   @Override
   public final void setTitleOptional(boolean titleOptional) {
      this.titleOptionalHint = titleOptional;
      this.contextView.setTitleOptional(titleOptional);
   }
}
