/*
 * Parses serialized bytes into Tink's AesGcmSivKeyFormat proto and exposes its version and key
 * size.
 */
package app.crypto;

import com.google.crypto.tink.proto.AesGcmSivKeyFormat;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Tink's AesGcmSivKeyFormat proto. */
public final class GcmSivFormatProto {
   private final AesGcmSivKeyFormat proto;

   private GcmSivFormatProto(AesGcmSivKeyFormat proto) {
      this.proto = proto;
   }

   /**
    * Parses with the registry held by the ExtensionSet and rethrows InvalidProtocolBufferException
    * as ProtoParseException.
    */
   public static GcmSivFormatProto parseFrom(ByteData value, ExtensionSet extensions) throws ProtoParseException {
      try {
         return new GcmSivFormatProto(AesGcmSivKeyFormat.parseFrom(value.bytes, extensions.registry));
      } catch (InvalidProtocolBufferException e) {
         throw new ProtoParseException(e);
      }
   }

   public int getVersion() {
      return this.proto.getVersion();
   }

   /**
    * The key size is in bytes; protobuf returns 0 when the field is unset.
    */
   public int getKeySize() {
      return this.proto.getKeySize();
   }
}
