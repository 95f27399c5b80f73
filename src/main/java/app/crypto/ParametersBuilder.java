package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadParameters;

import java.security.GeneralSecurityException;

/** Builds CtrHmacParameters (Tink's AesCtrHmacAeadParameters.Builder). */
public final class ParametersBuilder {
   private final AesCtrHmacAeadParameters.Builder builder = AesCtrHmacAeadParameters.builder();
   public AesCtrHmacAeadParameters.HashType hashType;
   public AesCtrHmacAeadParameters.Variant variant;

   // kind is unused; the only caller passes 12 (AES-CTR-HMAC).
   public ParametersBuilder(int kind) {
   }

   public void setAesKeySize(int size) throws GeneralSecurityException {
      this.builder.setAesKeySizeBytes(size);
   }

   public void setHmacKeySize(int size) throws GeneralSecurityException {
      this.builder.setHmacKeySizeBytes(size);
   }

   public void setIvSize(int size) throws GeneralSecurityException {
      this.builder.setIvSizeBytes(size);
   }

   public void setTagSize(int size) throws GeneralSecurityException {
      this.builder.setTagSizeBytes(size);
   }

   public CtrHmacParameters build() throws GeneralSecurityException {
      return new CtrHmacParameters(this.builder.setHashType(this.hashType).setVariant(this.variant).build());
   }
}
