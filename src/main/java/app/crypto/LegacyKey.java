package app.crypto;

/** A key known only by its serialization (Tink's LegacyProtoKey). */
public final class LegacyKey extends CryptoKey {
   public final SerializedKey serialization;

   public LegacyKey(SerializedKey serialization) {
      this.serialization = serialization;
   }
}
