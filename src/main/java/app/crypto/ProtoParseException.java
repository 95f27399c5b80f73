package app.crypto;

import java.io.IOException;

/** What a malformed protobuf byte string raises (wraps protobuf's InvalidProtocolBufferException). */
public final class ProtoParseException extends IOException {
   ProtoParseException(IOException cause) {
      super(cause.getMessage(), cause);
   }
}
