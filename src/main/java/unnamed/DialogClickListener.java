/*
 * Turns a dialog button click into a positive result, onDialogResult(true), for one of two
 * receivers chosen by the constructor. Which button was pressed is never examined.
 */
package unnamed;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object target;

   /**
    * Holds the owner only weakly, so an open dialog does not keep it reachable; a click after the
    * owner is collected does nothing.
    */
   public DialogClickListener(DialogOwner owner) {
      this.kind = 0;
      this.target = new WeakReference(owner);
   }

   /**
    * Holds the controller strongly and reports to its resultTarget as it stands at click time.
    */
   public DialogClickListener(DialogController controller) {
      this.kind = 1;
      this.target = controller;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      WeakReference ownerRef;
      ownerCase: {
         int kind = this.kind;
         Object target = this.target;
         switch (kind) {
            case 0:
               ownerRef = (WeakReference)target;
               if (ownerRef.get() == null) {
                  return;
               }
               break ownerCase;
            default:
               ((DialogController)target).resultTarget.onDialogResult(true);
               return;
         }
      }

      ((DialogOwner)ownerRef.get()).onDialogResult(true);
   }
}
