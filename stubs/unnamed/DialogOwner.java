// Stand-in for the appcompat dialog owner (a library we do not have).
package unnamed;

/** Gets a dialog's answer. */
public interface DialogOwner {
   void onDialogResult(boolean positive);
}
