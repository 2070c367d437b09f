/*
 * Adapts a broadcast's PendingResult to ResultSink, so the redraw code can end the broadcast
 * through that interface without holding the receiver itself.
 */
package unnamed;

import android.content.BroadcastReceiver;

/** Finishes a broadcast kept open with goAsync once the queued redraw is done. */
public final class PendingFinish implements ResultSink {
   public final BroadcastReceiver.PendingResult pendingResult;
   public final int kind;

   public PendingFinish(BroadcastReceiver.PendingResult pendingResult, int kind) {
      this.pendingResult = pendingResult;
      this.kind = kind;
   }

   @Override
   public void complete() {
      // PendingResult.finish ends the broadcast, so it must run once, after the queued work is
      // over.
      pendingResult.finish();
   }
}
