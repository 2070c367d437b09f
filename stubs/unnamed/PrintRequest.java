// Stand-in for the printing plugin's print job (a library we do not have).
package unnamed;

import android.content.Context;
import android.print.PrintJob;

/** One print or raster job that Dart asked for. */
public final class PrintRequest {
   public final Context context;
   public final PrintHandler handler;
   public final int jobId;
   // Set once the system print job exists; null until then.
   public PrintJob printJob;

   PrintRequest(Context context, PrintHandler handler, int jobId) {
      this.context = context;
      this.handler = handler;
      this.jobId = jobId;
   }
}
