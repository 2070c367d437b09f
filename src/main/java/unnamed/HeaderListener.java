/*
 * ImageDecoder header callback that chooses the allocator and the downscale before any pixels are
 * decoded.
 */
package unnamed;

import android.graphics.ImageDecoder;
import android.util.Size;

/** Decodes shared images into a software bitmap whose longer side fits 4096 pixels. */
public final class HeaderListener implements ImageDecoder.OnHeaderDecodedListener {
   @Override
   public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
      // A hardware bitmap could be neither copied to ARGB_8888 nor compressed to JPEG.
      decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
      Size size = info.getSize();
      int sampleSize = 1;
      // the same halving as the BitmapFactory branch before API 28
      while (Math.max(size.getWidth(), size.getHeight()) / sampleSize > 4096) {
         // Doubling keeps the sample a power of two; with integer division, a 10000-pixel side
         // gives 4, since 10000/2 = 5000 is still too large and 10000/4 = 2500 fits.
         sampleSize *= 2;
      }
      decoder.setTargetSampleSize(sampleSize);
   }
}
