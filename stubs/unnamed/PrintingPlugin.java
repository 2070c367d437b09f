// Stand-in for the printing plugin's channel handler and raster completion (a library we do not have).
package unnamed;

import java.util.HashMap;

/** Answers the printing channel and tells Dart how its jobs ended. */
final class PrintHandler {
   final ChannelHandle channel;

   PrintHandler(ChannelHandle channel) {
      this.channel = channel;
   }

   void complete(PrintRequest request, boolean completed, String error) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("job", request.jobId);
      map.put("completed", completed);
      map.put("error", error);
      channel.invoke("onCompleted", map, null);
   }
}

/** Posted after the last page of a raster job: tells Dart the job is done, with its error if any. */
final class RasterCompleteTask implements Runnable {
   final PrintRequest request;
   final String error;

   // kind numbers the caller's task; there is one.
   RasterCompleteTask(PrintRequest request, String error, int kind) {
      this.request = request;
      this.error = error;
   }

   @Override
   public void run() {
      HashMap<String, Object> map = new HashMap<>();
      map.put("job", request.jobId);
      map.put("error", error);
      request.handler.channel.invoke("onRasterComplete", map, null);
   }
}
