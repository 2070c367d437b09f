/*
 * Memoising wrapper around a Supplier; the supplier is dropped after its first success, so
 * anything it refers to can be garbage-collected.
 */
package unnamed;

import java.util.function.Supplier;

/** A value computed on the first getValue() and kept for every later call. */
public final class Lazy {
   private Supplier<?> initializer;
   private Object value;

   public Lazy(Supplier<?> initializer) {
      this.initializer = initializer;
   }

   // synchronized, so the value is computed once whichever thread asks first.
   public synchronized Object getValue() {
      if (initializer != null) {
         // A null result is kept like any other, because the check is on initializer, not on
         // value.
         value = initializer.get();
         // Dropped only after success, so a failed computation is tried again next time.
         initializer = null;
      }
      return value;
   }
}
