// Stand-in for the androidx lifecycle scope a component lives in (a library we do not have).
package unnamed;

/** The scope a component lives in. */
public interface ComponentScope {
}
