package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadKey;

import java.security.GeneralSecurityException;

/** Builds a CtrHmacKey (Tink's AesCtrHmacAeadKey.Builder). */
public final class KeyBuilder {
   public CtrHmacParameters parameters;
   public KeySecrets aesKey;
   public KeySecrets hmacKey;
   public Integer idRequirement;

   // kind is the R8 selector of this merged class; 12 (AES-CTR-HMAC) is the only one there is.
   public KeyBuilder(int kind) {
   }

   public CtrHmacKey build() throws GeneralSecurityException {
      AesCtrHmacAeadKey key = AesCtrHmacAeadKey.builder().setParameters(this.parameters.parameters).setAesKeyBytes(this.aesKey.secret).setHmacKeyBytes(this.hmacKey.secret).setIdRequirement(this.idRequirement).build();
      return new CtrHmacKey(key, this.parameters);
   }
}
