/*
 * Lets code inside a lambda store a value that the enclosing method reads afterwards.
 */
package unnamed;

/** A mutable slot: lambdas and listeners fill it in and read it back later. */
public final class Holder {
   public Object value;
}
