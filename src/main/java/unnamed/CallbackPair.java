/*
 * Immutable pairing of a result callback with the change lists that belong to it.
 */
package unnamed;

public final class CallbackPair {
   public final ResultCallback callback;
   public final ChangeLists changes;

   public CallbackPair(ResultCallback callback, ChangeLists changes) {
      this.callback = callback;
      this.changes = changes;
   }
}
