/*
 * An immutable running timer: which task it is, its labels, when the current run began, the time
 * tracked before that run, and whether a stop button is offered.
 */
package unnamed;

/** A task whose timer runs: it has run priorSeconds before the current start, runningSince. */
public final class RunningTimer {
   public final String taskId;
   public final String description;
   public final String client;
   /**
    * Milliseconds; together with taskId it forms the key that queued stops are matched on.
    */
   public final long runningSince;
   /**
    * Seconds; WidgetSupport multiplies this by 1000 before subtracting it from runningSince.
    */
   public final long priorSeconds;
   public final boolean canStop;

   public RunningTimer(String taskId, String description, String client, long runningSince, long priorSeconds,
         boolean canStop) {
      this.taskId = taskId;
      this.description = description;
      this.client = client;
      this.runningSince = runningSince;
      this.priorSeconds = priorSeconds;
      this.canStop = canStop;
   }
}
