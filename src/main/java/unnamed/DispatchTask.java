/*
 * Runs one of several small jobs, chosen by type, whose inputs are packed into four untyped slots
 * so that any of them can be handed to a thread or handler as a single Runnable. The jobs report
 * method-call errors, launch a ringtone picker or a view intent, rasterize PDF pages and post them
 * to the main looper, store bytes and reply, or forward WebView client events over a named message
 * channel. Each job reads the slots with casts, so the constructor's argument order must match
 * what run expects for that type; a mismatch fails with ClassCastException only when run executes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public final class DispatchTask implements Runnable {
   // Selects which task run() performs.
   public final int type;
   /**
    * The role of target, first, second and third differs per type; for example, type 5 reads the
    * print job, PDF bytes, page list and scale from them in that order.
    */
   public final Object target;
   public final Object first;
   public final Object second;
   public final Object third;

   /**
    * Fixes type 7 and fills the slots that case 7 reads: activity in first, uri in second,
    * dispatcher in third and the result in target.
    */
   public DispatchTask(EngineHostActivity activity, Uri uri, ViewIntentDispatcher dispatcher, MethodResult result) {
      this.type = 7;
      this.first = activity;
      this.second = uri;
      this.third = dispatcher;
      this.target = result;
   }

   @Override
   public final void run() {
      String errorMessage = null;
      switch (this.type) {
         case 0: {
            MethodResult result = (MethodResult)this.target;
            Throwable error = (Throwable)this.first;
            ResultDispatcher dispatcher = (ResultDispatcher)this.second;
            MethodCall call = (MethodCall)this.third;
            // Security failures get the code the dispatcher chooses; every other Throwable gets a
            // fixed contacts error code.
            String code;
            if (error instanceof SecurityException) {
               code = dispatcher.securityErrorCode();
            } else {
               code = "flutter_contacts_error";
            }

            String method = call.method;
            String message = error.getMessage();
            // Falls back to the exception's simple class name when it has no message; e.g. method
            // getContacts failing with a message-less NullPointerException yields "Failed to
            // handle getContacts: NullPointerException".
            String detail = message != null ? message : error.getClass().getSimpleName();
            result.error(code, "Failed to handle " + method + ": " + detail, null);
            break;
         }
         // Types 1 to 3 pass a ready-made error triple (code, message, details) unchanged to the
         // result.
         case 1:
            ((PendingResult)this.target).error((String)this.first, (String)this.second, this.third);
            break;
         case 2:
            ((ResultWrapper)this.target).result.error((String)this.first, (String)this.second, this.third);
            break;
         case 3:
            ((ResultWrapper)this.target).result.error((String)this.first, (String)this.second, this.third);
            break;
         case 4: {
            Activity activity = (Activity)this.target;
            ActivityRequest request = (ActivityRequest)this.first;
            String soundType = (String)this.second;
            MethodCall call = (MethodCall)this.third;
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            String lowered = soundType.toLowerCase(Locale.ROOT);
            // 1, 2 and 4 are the ringtone, notification and alarm types; 7 selects all of them.
            int ringtoneType = lowered.hashCode();
            // The hash only narrows the candidates; each branch still compares the full string, so
            // an unknown value such as "music", or a different string with a matching hash, falls
            // back to TYPE_ALL. Lowering first lets "Alarm" match as well.
            switch (ringtoneType) {
               case -1236583518:
                  if (!lowered.equals("ringtone")) {
                     ringtoneType = RingtoneManager.TYPE_ALL;
                  } else {
                     ringtoneType = RingtoneManager.TYPE_RINGTONE;
                  }
                  break;
               default:
                  ringtoneType = RingtoneManager.TYPE_ALL;
                  break;
               case 92895825:
                  if (!lowered.equals("alarm")) {
                     ringtoneType = RingtoneManager.TYPE_ALL;
                  } else {
                     ringtoneType = RingtoneManager.TYPE_ALARM;
                  }
                  break;
               case 595233003:
                  if (!lowered.equals("notification")) {
                     ringtoneType = RingtoneManager.TYPE_ALL;
                  } else {
                     ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                  }
                  break;
            }

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
            String existingUri = (String)call.argument("existingUri");
            Uri existing;
            // A missing existingUri argument puts a null extra, so the picker opens with no sound
            // preselected.
            if (existingUri != null) {
               existing = Uri.parse(existingUri);
            } else {
               existing = null;
            }

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            // The picked sound comes back through the activity's result callback under this
            // request code.
            activity.startActivityForResult(intent, request.requestCode);
            break;
         }
         case 5: {
            PrintRequest job = (PrintRequest)this.target;
            byte[] document = (byte[])this.first;
            ArrayList pages = (ArrayList)this.second;
            Double scale = (Double)this.third;

            try {
               // PdfRenderer needs a seekable file descriptor, so the bytes are written to a cache
               // file and reopened from it.
               File tempFile = File.createTempFile("printing", null, job.context.getCacheDir());
               FileOutputStream output = new FileOutputStream(tempFile);
               output.write(document);
               output.close();
               FileInputStream input = new FileInputStream(tempFile);
               ParcelFileDescriptor descriptor = ParcelFileDescriptor.dup(input.getFD());
               PdfRenderer renderer = new PdfRenderer(descriptor);
               // Deleting once the descriptor is open removes the file's name while the open
               // descriptor keeps its content readable; a failed delete is only logged.
               if (!tempFile.delete()) {
                  Log.e("PDF", "Unable to delete temporary file");
               }

               int pageCount;
               // With a page list, only those zero-based page indices are rendered, in list order;
               // with null, every page of the document is rendered.
               if (pages != null) {
                  pageCount = pages.size();
               } else {
                  pageCount = renderer.getPageCount();
               }

               for(int index = 0; index < pageCount; ++index) {
                  PdfRenderer.Page page;
                  if (pages == null) {
                     page = renderer.openPage(index);
                  } else {
                     page = renderer.openPage((Integer)pages.get(index));
                  }

                  // Output size is the page size times scale, truncated toward zero; e.g. a 612 by
                  // 792 page at scale 1.5 gives a 918 by 1188 bitmap.
                  int width = Double.valueOf((double)page.getWidth() * scale).intValue();
                  int height = Double.valueOf((double)page.getHeight() * scale).intValue();
                  Matrix matrix = new Matrix();
                  matrix.setScale(scale.floatValue(), scale.floatValue());
                  Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                  page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                  page.close();
                  // Four bytes per pixel matches ARGB_8888, so the buffer holds exactly one copy
                  // of the bitmap's pixels.
                  ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * 4 * bitmap.getWidth());
                  bitmap.copyPixelsToBuffer(buffer);
                  // The bitmap is recycled once its pixels are copied; only the buffer travels to
                  // the main thread, one PageRasterTask per page.
                  bitmap.recycle();
                  (new Handler(Looper.getMainLooper())).post(new PageRasterTask(job, buffer, width, height));
               }

               renderer.close();
               input.close();
            } catch (IOException ex) {
               ex.printStackTrace();
               // An IOException ends the loop early; pages already posted stay posted, and this
               // message goes into the completion task posted next, which otherwise receives null.
               errorMessage = ex.getMessage();
            }

            (new Handler(Looper.getMainLooper())).post(new RasterCompleteTask(job, errorMessage, 0));
            break;
         }
         case 6: {
            RequestCode store = (RequestCode)this.target;
            PendingResult pending = (PendingResult)this.first;
            String key = (String)this.second;
            byte[] data = (byte[])this.third;

            try {
               // Anything put throws is swallowed, so respond runs for this key whether or not the
               // store succeeded.
               store.put(key, data);
            } catch (Throwable ignored) {
            }

            store.respond(pending, key);
            break;
         }
         // Starts the view activity first and only then completes the result with null as success;
         // if startActivity throws, the result is not completed.
         case 7:
            ((Activity)this.first).startActivity(new Intent(Intent.ACTION_VIEW, (Uri)this.second));
            ((ViewIntentDispatcher)this.third).complete((MethodResult)this.target, null);
            break;
         case 8: {
            InstanceWebViewClient client = (InstanceWebViewClient)this.target;
            WebView view = (WebView)this.first;
            Message dontResend = (Message)this.second;
            Message resend = (Message)this.third;
            WebViewClientApi api = client.api;
            ResultHolder holder = new ResultHolder(13);
            ApiContext registrar = api.registrar;
            // The callback goes over the channel only when the instance manager contains the
            // client; otherwise no message is sent.
            if (!registrar.instanceManager.containsInstance(client)) {
               new ChannelError("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
            } else {
               Messenger messenger = registrar.messenger;
               ApiCodec codec = registrar.codec();
               // Each callback builds a fresh channel on the registrar's messenger and codec,
               // sends client, view and the two resend messages as one list, and routes the reply
               // into the holder through the callback.
               ChannelHandle channel = new ChannelHandle(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null, 1);
               channel.send(Arguments.listOf(client, view, dontResend, resend), new ReplyCallback(18, holder));
            }
            break;
         }
         // Follows the same pattern as type 8 for an SSL error, sending the handler and error with
         // the client and view on their own channel name.
         case 9: {
            InstanceWebViewClient client = (InstanceWebViewClient)this.target;
            WebView view = (WebView)this.first;
            SslErrorHandler handler = (SslErrorHandler)this.second;
            SslError error = (SslError)this.third;
            WebViewClientApi api = client.api;
            ResultHolder holder = new ResultHolder(13);
            ApiContext registrar = api.registrar;
            if (!registrar.instanceManager.containsInstance(client)) {
               new ChannelError("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
            } else {
               Messenger messenger = registrar.messenger;
               ApiCodec codec = registrar.codec();
               ChannelHandle channel = new ChannelHandle(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, null, 1);
               channel.send(Arguments.listOf(client, view, handler, error), new ReplyCallback(19, holder));
            }
            break;
         }
         // Same pattern for a failed resource request, sending the request and its error.
         case 10: {
            InstanceWebViewClient client = (InstanceWebViewClient)this.target;
            WebView view = (WebView)this.first;
            WebResourceRequest request = (WebResourceRequest)this.second;
            WebResourceError error = (WebResourceError)this.third;
            WebViewClientApi api = client.api;
            ResultHolder holder = new ResultHolder(13);
            ApiContext registrar = api.registrar;
            if (!registrar.instanceManager.containsInstance(client)) {
               new ChannelError("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
            } else {
               Messenger messenger = registrar.messenger;
               ApiCodec codec = registrar.codec();
               ChannelHandle channel = new ChannelHandle(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null, 1);
               channel.send(Arguments.listOf(client, view, request, error), new ReplyCallback(15, holder));
            }
            break;
         }
         // Every type not matched above lands here and reports an HTTP error response with the
         // same pattern.
         default: {
            InstanceWebViewClient client = (InstanceWebViewClient)this.target;
            WebView view = (WebView)this.first;
            WebResourceRequest request = (WebResourceRequest)this.second;
            WebResourceResponse response = (WebResourceResponse)this.third;
            WebViewClientApi api = client.api;
            ResultHolder holder = new ResultHolder(13);
            ApiContext registrar = api.registrar;
            if (!registrar.instanceManager.containsInstance(client)) {
               new ChannelError("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
            } else {
               Messenger messenger = registrar.messenger;
               ApiCodec codec = registrar.codec();
               ChannelHandle channel = new ChannelHandle(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, null, 1);
               channel.send(Arguments.listOf(client, view, request, response), new ReplyCallback(8, holder));
            }
            break;
         }
      }
   }

   /**
    * This is the general constructor; the caller must place each object in the slot that the
    * chosen type's case casts it from.
    */
   public DispatchTask(Object target, Object first, Object second, Object third, int type) {
      this.type = type;
      this.target = target;
      this.first = first;
      this.second = second;
      this.third = third;
   }
}
