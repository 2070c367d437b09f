package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeHelper {
   // Retries the compare-and-swap until it succeeds or the field holds a different value.
   public static boolean casLoop(Unsafe unsafe, Holder holder, long offset, Token expected) {
      while (true) {
         // On success the slot becomes Token.EMPTY, so a second call with the same expected
         // returns false.
         if (unsafe.compareAndSwapObject(holder, offset, expected, Token.EMPTY)) {
            return true;
         } else if (unsafe.getObject(holder, offset) != expected) {
            return false;
         }
      }
   }
}
