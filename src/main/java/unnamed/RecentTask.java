/*
 * An immutable recent task whose id, description and client fill one recent row of the timer
 * widget.
 */
package unnamed;

/** A recent task whose timer the widget can start. */
public final class RecentTask {
   /**
    * This id is sent in the start intent's extras when the row is tapped.
    */
   public final String taskId;
   public final String description;
   public final String client;

   public RecentTask(String taskId, String description, String client) {
      this.taskId = taskId;
      this.description = description;
      this.client = client;
   }
}
