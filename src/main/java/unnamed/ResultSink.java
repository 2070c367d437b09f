/*
 * A single-method callback that queued work calls once it is done.
 */
package unnamed;

/** Told once when a queued piece of work has finished, whether it succeeded or not. */
public interface ResultSink {
   void complete();
}
