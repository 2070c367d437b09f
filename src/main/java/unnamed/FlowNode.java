/*
 * Declares how a node chains to another, folds a value through a Combiner, and creates or rebinds
 * elements by ElementKey.
 */
package unnamed;

public interface FlowNode {
  FlowNode chain(FlowNode other);

  Object apply(Object value, Combiner combiner);

  FlowElement create(ElementKey key);

  FlowNode with(ElementKey key);

}
