// Stand-in for the library base type that ThrowableFilter extends (a library we do not have).
package unnamed;

/** Marks a handle the library hands out. */
public interface BaseHandle {
}
