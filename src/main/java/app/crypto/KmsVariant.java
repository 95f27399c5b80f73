package app.crypto;

import com.google.crypto.tink.aead.LegacyKmsAeadParameters;

/** Variant of a KMS AEAD key (Tink's LegacyKmsAeadParameters.Variant). */
public final class KmsVariant {
   final LegacyKmsAeadParameters.Variant variant;

   KmsVariant(LegacyKmsAeadParameters.Variant variant) {
      this.variant = variant;
   }
}
