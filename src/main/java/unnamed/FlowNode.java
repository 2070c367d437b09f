package unnamed;

/**
 * Nodes link through chain and build one element per flow key.
 */
public interface FlowNode {
  FlowNode chain(FlowNode producer);

  Object apply(Object value, Combiner context);

  FlowElement create(ElementKey flow);

  FlowNode with(ElementKey flow);

}
