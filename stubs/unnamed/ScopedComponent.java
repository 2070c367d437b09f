// Stand-in for the androidx base class of components bound to a scope (a library we do not have).
package unnamed;

/** A component bound to a scope. */
public abstract class ScopedComponent {
   public final ComponentScope scope;

   public ScopedComponent(ComponentScope scope) {
      this.scope = scope;
   }
}
