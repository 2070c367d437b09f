// Stand-in for appcompat's constructor cache (a library we do not have).
package unnamed;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/** View constructors found so far, by class name. */
public final class ConstructorCache extends HashMap<String, Constructor> {
}
