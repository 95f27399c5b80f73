package app.crypto;

import com.google.crypto.tink.aead.AesGcmSivParameters;

/** Variant of an AES-GCM-SIV key (Tink's AesGcmSivParameters.Variant). */
public final class GcmSivVariant {
   final AesGcmSivParameters.Variant variant;

   GcmSivVariant(AesGcmSivParameters.Variant variant) {
      this.variant = variant;
   }
}
