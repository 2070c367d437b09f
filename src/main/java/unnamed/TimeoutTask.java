/*
 * A delayed Runnable that replaces the activity's content with a centered, indeterminate progress
 * spinner.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Runs after a delay. Kind 6 (the only one in this build): a share is still copying after 300 ms,
 * so the activity shows an indeterminate progress bar instead of an empty window.
 */
public final class TimeoutTask implements Runnable {
   public final int kind;
   public final Object receiver;

   public TimeoutTask(int kind, Object receiver) {
      this.kind = kind;
      this.receiver = receiver;
   }

   @Override
   public void run() {
      // The receiver must be an Activity; the cast fails for anything else.
      Activity activity = (Activity) this.receiver;
      ProgressBar progress = new ProgressBar(activity);
      progress.setIndeterminate(true);
      // Wrap-content size with CENTER gravity keeps the spinner small and in the middle of the
      // window, instead of stretched across it.
      activity.setContentView(progress, new FrameLayout.LayoutParams(
         FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
   }
}
