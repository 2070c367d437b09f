/*
 * Drives touch forwarding for two kinds of action-bar views, chosen by kind: an item view (0) and
 * an overflow host (1). Each override switches on kind and reaches the popup through the host.
 * Item views go through their popup callback's presenter, and the overflow host goes through its
 * menuPopup presenter.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class ActionItemHelper extends TouchHelperBase {
   public final int kind;
   public final View host;

   @Override
   public boolean onForwardingStopped() {
      // For the overflow host, a pending open blocks the close and returns false; otherwise the
      // overflow closes and the method returns true.
      switch (this.kind) {
         case 1: {
            ActionPresenter presenter = ((OverflowHost) this.host).menuPopup;
            boolean result;
            if (presenter.pendingOpen != null) {
               result = false;
            } else {
               presenter.closeOverflow();
               result = true;
            }

            return result;
         }
         default:
            return super.onForwardingStopped();
      }
   }

   @Override
   public final boolean onForwardingStarted() {
      int kind = this.kind;
      View host = this.host;
      switch (kind) {
         case 0: {
            ActionMenuItemView it = (ActionMenuItemView) host;
            MenuItemInvoker invoker = it.mItemInvoker;
            // An item view counts as started only if the invoker ran the item and its popup is now
            // showing; every other path returns false.
            if (invoker != null && invoker.invoke(it.mItemData)) {
               ShowablePopup popup = getPopup();
               if (popup != null && popup.isShowing()) {
                  return true;
               }
            }

            return false;
         }
         default:
            ((OverflowHost) host).menuPopup.openOverflow();
            return true;
      }
   }

   @Override
   public final ShowablePopup getPopup() {
      int kind = this.kind;
      View host = this.host;
      ListPopup popup = null;
      switch (kind) {
         case 0: {
            ItemPopupCallback callback = ((ActionMenuItemView) host).mPopupCallback;
            if (callback != null) {
               // The popup callback is cast to PresenterPopupCallback; a null callback or a null
               // button source yields null.
               ProviderSource providerSource = ((PresenterPopupCallback) callback).presenter.buttonSource;
               if (providerSource != null) {
                  popup = providerSource.getPopup();
               }
            }

            return popup;
         }
         default: {
            ProviderSource providerSource = ((OverflowHost) host).menuPopup.overflowSource;
            return providerSource != null ? providerSource.getPopup() : popup;
         }
      }
   }

   public ActionItemHelper(ActionMenuItemView host) {
      this.kind = 0;
      this.host = host;
      super(host);
   }

   /**
    * The base class is given anchor, while host supplies the presenter that opens and closes the
    * overflow.
    */
   public ActionItemHelper(OverflowHost host, OverflowHost anchor) {
      this.kind = 1;
      this.host = host;
      super(anchor);
   }
}
