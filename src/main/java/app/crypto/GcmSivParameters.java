/*
 * Builds Tink's AES-GCM-SIV parameters from a key size and a variant.
 */
package app.crypto;

import com.google.crypto.tink.aead.AesGcmSivParameters;

import java.security.GeneralSecurityException;

/** AES-GCM-SIV parameters (Tink's AesGcmSivParameters). */
public final class GcmSivParameters extends KeyParameters {
   public final AesGcmSivParameters parameters;

   public GcmSivParameters(int keySize, GcmSivVariant variant) throws GeneralSecurityException {
      // Tink's builder throws GeneralSecurityException for a key size it does not support, such as
      // 24, so an invalid format fails here.
      this.parameters = AesGcmSivParameters.builder().setKeySizeBytes(keySize).setVariant(variant.variant).build();
   }
}
