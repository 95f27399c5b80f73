/*
 * Collects the parts of an AES-CTR-HMAC key in public fields and checks them all at once in
 * build().
 */
package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadKey;

import java.security.GeneralSecurityException;

/** Builds a CtrHmacKey (Tink's AesCtrHmacAeadKey.Builder). */
public final class KeyBuilder {
   /**
    * All four fields must be set before build(). A null parameters, aesKey or hmacKey throws
    * NullPointerException there.
    */
   public CtrHmacParameters parameters;
   public KeySecrets aesKey;
   public KeySecrets hmacKey;
   /**
    * Must be null for a NO_PREFIX variant and non-null for a prefixed one, or Tink's builder
    * throws.
    */
   public Integer idRequirement;

   // kind is unused; the only caller passes 12 (AES-CTR-HMAC).
   public KeyBuilder(int kind) {
   }

   public CtrHmacKey build() throws GeneralSecurityException {
      // Tink also checks that the AES and HMAC key lengths match the sizes given in the
      // parameters.
      AesCtrHmacAeadKey key = AesCtrHmacAeadKey.builder().setParameters(this.parameters.parameters).setAesKeyBytes(this.aesKey.secret).setHmacKeyBytes(this.hmacKey.secret).setIdRequirement(this.idRequirement).build();
      return new CtrHmacKey(key, this.parameters);
   }
}
