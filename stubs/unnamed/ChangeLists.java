// Stand-in for the contacts plugin's change-list helpers (a library we do not have).
package unnamed;

/** Makes the change lists a tracker reports. */
public final class ChangeLists {
   static ChangeList create() {
      return new ChangeList();
   }

   static ChangeList copyOf(ChangeList changes) {
      return new ChangeList(changes);
   }
}
