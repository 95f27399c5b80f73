/*
 * Holds a Tink KeyData proto that the setters replace with a rebuilt copy. Each setter changes one
 * field and keeps all the others.
 */
package app.crypto;

/** Tink's KeyData proto, set field by field through a KeyDataBuilder. */
public final class KeyData {
   /**
    * Starts from the default instance, so any field not set stays empty or zero.
    */
   com.google.crypto.tink.proto.KeyData proto = com.google.crypto.tink.proto.KeyData.getDefaultInstance();

   public static KeyDataBuilder newBuilder() {
      return new KeyDataBuilder();
   }

   public static void setTypeUrl(KeyData data, String typeUrl) {
      // Protobuf messages are immutable, so every setter rebuilds the proto through toBuilder and
      // swaps the reference.
      data.proto = data.proto.toBuilder().setTypeUrl(typeUrl).build();
   }

   public static void setValue(KeyData data, ByteData value) {
      data.proto = data.proto.toBuilder().setValue(value.bytes).build();
   }

   /**
    * Takes the raw enum number. An unknown number is kept as it is and reads back as UNRECOGNIZED.
    */
   public static void setMaterialType(KeyData data, int materialType) {
      data.proto = data.proto.toBuilder().setKeyMaterialTypeValue(materialType).build();
   }
}
