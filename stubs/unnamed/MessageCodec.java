// Stand-in for the Flutter engine (a host program we do not have): turns one message into
// bytes and back.
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec {
   ByteBuffer encode(Object message);

   Object decode(ByteBuffer buffer);
}
