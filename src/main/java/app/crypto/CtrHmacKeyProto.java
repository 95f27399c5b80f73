/*
 * Parses serialized key bytes into Tink's AesCtrHmacAeadKey proto and exposes the version and the
 * two sub-keys.
 */
package app.crypto;

import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesCtrKey;
import com.google.crypto.tink.proto.HmacKey;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Tink's AesCtrHmacAeadKey proto. */
public final class CtrHmacKeyProto {
   private final AesCtrHmacAeadKey proto;

   private CtrHmacKeyProto(AesCtrHmacAeadKey proto) {
      this.proto = proto;
   }

   /**
    * Parses with the registry held by the ExtensionSet. It rethrows protobuf's
    * InvalidProtocolBufferException as ProtoParseException, so callers handle only one error type.
    */
   public static CtrHmacKeyProto parseFrom(ByteData value, ExtensionSet extensions) throws ProtoParseException {
      try {
         return new CtrHmacKeyProto(AesCtrHmacAeadKey.parseFrom(value.bytes, extensions.registry));
      } catch (InvalidProtocolBufferException e) {
         throw new ProtoParseException(e);
      }
   }

   /**
    * The version is returned as stored; any check against a supported version is left to the
    * caller.
    */
   public int getVersion() {
      return this.proto.getVersion();
   }

   /**
    * Protobuf returns a default AesCtrKey when the field is unset, never null, so an empty sub-key
    * shows up later as an empty key.
    */
   public AesCtrKey getAesKey() {
      return this.proto.getAesCtrKey();
   }

   public HmacKey getHmacKey() {
      return this.proto.getHmacKey();
   }
}
