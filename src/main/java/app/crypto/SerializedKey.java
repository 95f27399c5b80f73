package app.crypto;

import com.google.crypto.tink.internal.ProtoKeySerialization;

/** What Tink's ProtoKeySerialization carries, as fields. */
public final class SerializedKey {
   public final String typeUrl;
   public final ByteData value;
   // A KeyData.KeyMaterialType proto number.
   public final int materialType;
   public final PrefixKind prefixKind;
   public final Integer idRequirement;

   public SerializedKey(ProtoKeySerialization serialization) {
      this.typeUrl = serialization.getTypeUrl();
      this.value = new ByteData(serialization.getValue());
      this.materialType = serialization.getKeyMaterialType().getNumber();
      this.prefixKind = PrefixKind.of(serialization.getOutputPrefixType());
      this.idRequirement = serialization.getIdRequirementOrNull();
   }
}
