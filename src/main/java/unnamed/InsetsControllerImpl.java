/*
 * A final ScopedComponent that only passes its ComponentScope to the superclass.
 */
package unnamed;

public final class InsetsControllerImpl extends ScopedComponent {
  public InsetsControllerImpl(ComponentScope scope) {
    super(scope);
  }
}
