/*
 * The set of every name the catalog reports, built once when the class loads.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public abstract class SupportedKeys {
   public static final HashSet NAMES = new HashSet(Arrays.asList(Catalog.INSTANCE.names()));
}
