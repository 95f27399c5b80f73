package app.crypto;

import java.security.GeneralSecurityException;

/** X-AES-GCM key (Tink's XAesGcmKey). */
public final class XAesGcmKey extends CryptoKey {
   public final com.google.crypto.tink.aead.XAesGcmKey key;

   private XAesGcmKey(com.google.crypto.tink.aead.XAesGcmKey key) {
      this.key = key;
   }

   public static XAesGcmKey create(XAesGcmParameters parameters, KeySecrets keyBytes, Integer idRequirement) throws GeneralSecurityException {
      return new XAesGcmKey(com.google.crypto.tink.aead.XAesGcmKey.create(parameters.parameters, keyBytes.secret, idRequirement));
   }
}
