// Stand-in for kotlinx.coroutines' marker symbols (a library we do not have).
package unnamed;

/** A marker value stored in a slot; compared by identity. */
public final class Token {
   public static final Token EMPTY = new Token();
}
