// Stand-in for the Flutter engine (a host program we do not have): one method call from Dart,
// its method name (h) and its arguments (a map, or null).
package unnamed;

import java.util.Map;

public final class o5 {
   public final Object h;
   public final Object arguments;

   public o5(String method, Object arguments) {
      this.h = method;
      this.arguments = arguments;
   }

   /** The argument under key; null when absent or when the arguments are not a map. */
   public Object p(String key) {
      return arguments instanceof Map ? ((Map) arguments).get(key) : null;
   }
}
