/*
 * A two-step contract for components that hold state and have resources they must give back.
 */
package unnamed;

/** A component that can drop the state it holds and release what it has open. */
public interface StatefulComponent {
   void clearState();

   void release();
}
