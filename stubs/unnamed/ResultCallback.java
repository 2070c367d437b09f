// Stand-in for the contacts plugin's result callback (a library we do not have).
package unnamed;

/** Something that gets one value back. */
public interface ResultCallback {
   void onResult(Object value);
}
