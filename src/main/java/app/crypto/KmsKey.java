/*
 * Wraps Tink's KMS AEAD key, which is built from parameters and an optional id.
 */
package app.crypto;

import com.google.crypto.tink.aead.LegacyKmsAeadKey;

import java.security.GeneralSecurityException;

/** KMS AEAD key (Tink's LegacyKmsAeadKey). */
public final class KmsKey extends CryptoKey {
   public final LegacyKmsAeadKey key;

   private KmsKey(LegacyKmsAeadKey key) {
      this.key = key;
   }

   public static KmsKey create(KmsParameters parameters, Integer idRequirement) throws GeneralSecurityException {
      // Tink requires an id for the TINK variant and no id for NO_PREFIX, and throws
      // GeneralSecurityException if this does not hold.
      return new KmsKey(LegacyKmsAeadKey.create(parameters.parameters, idRequirement));
   }
}
