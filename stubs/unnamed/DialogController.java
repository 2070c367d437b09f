// Stand-in for the appcompat dialog controller (a library we do not have).
package unnamed;

/** Shows a dialog and passes its answer to resultTarget. */
public final class DialogController {
   public final DialogOwner resultTarget;

   public DialogController(DialogOwner resultTarget) {
      this.resultTarget = resultTarget;
   }
}
