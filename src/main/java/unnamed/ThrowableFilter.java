/*
 * Lets a handle decide whether a given throwable may be ignored.
 */
package unnamed;

public interface ThrowableFilter extends BaseHandle {

  boolean isIgnorable(Throwable throwable);

}
