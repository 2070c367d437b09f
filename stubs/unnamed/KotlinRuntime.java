// Stand-in for the Kotlin standard library helpers the kept code calls (a library we do not have).
package unnamed;

/** A pair of two strings, e.g. one map entry. */
final class StringPair extends Pair {
   StringPair(String first, String second) {
      super(first, second);
   }
}

final class Checks {
   /** Fails a read of a late-initialised property that was never set. */
   static void throwUninitialized(String propertyName) {
      // Kotlin throws UninitializedPropertyAccessException here, not IllegalStateException.
      throw new IllegalStateException("property " + propertyName + " has not been initialized");
   }
}
