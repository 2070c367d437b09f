/*
 * Converts between strings and UTF-8 byte buffers for message passing. encode and decode delegate
 * to static helpers that map null to null, and the shared instance and charset are reused across
 * calls.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class Utf8Codec implements MessageCodec {

  public static final Utf8Codec instance = new Utf8Codec();
  public static final Charset utf8 = Charset.forName("UTF8");

  @Override
  public final ByteBuffer encode(Object message) {
    // A message that is not a String fails the cast with a ClassCastException.
    return encodeUtf8((String) message);
  }

  @Override
  public final Object decode(ByteBuffer buffer) {
    return decodeUtf8(buffer);
  }

  public static String decodeUtf8(ByteBuffer buffer) {
    if (buffer == null) return null;
    int size = buffer.remaining();
    byte[] bytes;
    int offset;
    // Heap buffers are read straight from the backing array without copying; direct buffers are
    // copied out first, which advances their position.
    if (buffer.hasArray()) {
      bytes = buffer.array();
      offset = buffer.arrayOffset();
    } else {
      bytes = new byte[size];
      buffer.get(bytes);
      offset = 0;
    }
    return new String(bytes, offset, size, utf8);
  }

  public static ByteBuffer encodeUtf8(String str) {
    if (str == null) return null;
    var bytes = str.getBytes(utf8);
    // The direct buffer is sized to the exact encoded length, so "é" takes two bytes.
    var byteBuffer = ByteBuffer.allocateDirect(bytes.length);
    byteBuffer.put(bytes);
    return byteBuffer;
  }
}
