// Stand-in for the Flutter engine (a host program we do not have): one method call from Dart,
// its method name and its arguments (a map, or null).
package unnamed;

import java.util.Map;

public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** The argument under key; null when absent or when the arguments are not a map. */
   public Object argument(String key) {
      // Non-map arguments give null here; Flutter's MethodCall throws ClassCastException.
      return arguments instanceof Map ? ((Map) arguments).get(key) : null;
   }
}
