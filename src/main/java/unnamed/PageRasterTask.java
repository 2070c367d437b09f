/*
 * A Runnable that packs one page's pixel bytes, width, height and job id into a map. It then calls
 * onPageRasterized on the request handler's channel and passes no reply callback.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** Sends a rasterized page image and its size over the print channel. */
public final class PageRasterTask implements Runnable {
   public final PrintRequest request;
   public final ByteBuffer buffer;
   public final int width;
   public final int height;

   public PageRasterTask(PrintRequest request, ByteBuffer buffer, int width, int height) {
      this.request = request;
      this.buffer = buffer;
      this.width = width;
      this.height = height;
   }

   @Override
   public final void run() {
      var request = this.request;
      PrintHandler handler = request.handler;
      // array() returns the whole backing array whatever the buffer's position or limit, and it
      // throws for a buffer that has no accessible array.
      byte[] image = this.buffer.array();
      HashMap map = new HashMap<>();
      map.put("image", image);
      map.put("width", this.width);
      map.put("height", this.height);
      map.put("job", request.jobId);
      handler.channel.invoke("onPageRasterized", map, null);
   }
}
