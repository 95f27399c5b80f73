package app.crypto;

import com.google.crypto.tink.proto.XAesGcmKey;
import com.google.crypto.tink.proto.XAesGcmParams;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Tink's XAesGcmKey proto. */
public final class XAesGcmKeyProto {
   private final XAesGcmKey proto;

   private XAesGcmKeyProto(XAesGcmKey proto) {
      this.proto = proto;
   }

   public static XAesGcmKeyProto parseFrom(ByteData value, ExtensionSet extensions) throws ProtoParseException {
      try {
         return new XAesGcmKeyProto(XAesGcmKey.parseFrom(value.bytes, extensions.registry));
      } catch (InvalidProtocolBufferException e) {
         throw new ProtoParseException(e);
      }
   }

   public int getVersion() {
      return this.proto.getVersion();
   }

   public ByteString getKeyValue() {
      return this.proto.getKeyValue();
   }

   public XAesGcmParams getParams() {
      return this.proto.getParams();
   }
}
