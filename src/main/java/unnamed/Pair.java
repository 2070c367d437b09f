/*
 * Keeps two untyped values as one immutable result, such as the boxed width and height that
 * WidgetLayout.sizeOf returns.
 */
package unnamed;

/** Two values kept together; first and second may be null. */
public class Pair {
   public final Object first;
   public final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }
}
