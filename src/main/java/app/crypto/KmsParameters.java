/*
 * Builds Tink's KMS AEAD parameters from a key URI and a variant.
 */
package app.crypto;

import com.google.crypto.tink.aead.LegacyKmsAeadParameters;

/** KMS AEAD parameters (Tink's LegacyKmsAeadParameters). */
public final class KmsParameters extends KeyParameters {
   public final LegacyKmsAeadParameters parameters;

   public KmsParameters(String keyUri, KmsVariant variant) {
      // The key URI is passed to Tink unchanged.
      this.parameters = LegacyKmsAeadParameters.create(keyUri, variant.variant);
   }
}
