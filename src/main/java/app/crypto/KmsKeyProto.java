/*
 * Parses serialized bytes into Tink's KmsAeadKey proto and exposes its version, its key-format
 * parameters and its text form.
 */
package app.crypto;

import com.google.crypto.tink.proto.KmsAeadKey;
import com.google.crypto.tink.proto.KmsAeadKeyFormat;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Tink's KmsAeadKey proto. */
public final class KmsKeyProto {
   private final KmsAeadKey proto;

   private KmsKeyProto(KmsAeadKey proto) {
      this.proto = proto;
   }

   /**
    * Parses with the registry held by the ExtensionSet and rethrows InvalidProtocolBufferException
    * as ProtoParseException.
    */
   public static KmsKeyProto parseFrom(ByteData value, ExtensionSet extensions) throws ProtoParseException {
      try {
         return new KmsKeyProto(KmsAeadKey.parseFrom(value.bytes, extensions.registry));
      } catch (InvalidProtocolBufferException e) {
         throw new ProtoParseException(e);
      }
   }

   public int getVersion() {
      return this.proto.getVersion();
   }

   /**
    * Returns the nested key format; it is a default instance when the field is unset.
    */
   public KmsAeadKeyFormat getParams() {
      return this.proto.getParams();
   }

   @Override
   public String toString() {
      return this.proto.toString();
   }
}
