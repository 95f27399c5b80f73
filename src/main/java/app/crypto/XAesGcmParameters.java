package app.crypto;

import java.security.GeneralSecurityException;

/** X-AES-GCM parameters (Tink's XAesGcmParameters). */
public final class XAesGcmParameters extends KeyParameters {
   public final com.google.crypto.tink.aead.XAesGcmParameters parameters;

   private XAesGcmParameters(com.google.crypto.tink.aead.XAesGcmParameters parameters) {
      this.parameters = parameters;
   }

   public static XAesGcmParameters create(com.google.crypto.tink.aead.XAesGcmParameters.Variant variant, int saltSize) throws GeneralSecurityException {
      return new XAesGcmParameters(com.google.crypto.tink.aead.XAesGcmParameters.create(variant, saltSize));
   }
}
