/*
 * Carries a protobuf ByteString between the proto wrappers and the KeyData setters.
 */
package app.crypto;

import com.google.crypto.tink.shaded.protobuf.ByteString;

/** A protobuf byte string. */
public final class ByteData {
   final ByteString bytes;

   ByteData(ByteString bytes) {
      this.bytes = bytes;
   }
}
