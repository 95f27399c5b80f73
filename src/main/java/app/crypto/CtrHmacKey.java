/*
 * Pairs a Tink AES-CTR-HMAC AEAD key with the CtrHmacParameters wrapper, and copies out its two
 * secrets and its output prefix for callers.
 */
package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadKey;
import com.google.crypto.tink.util.Bytes;

/** AES-CTR-HMAC AEAD key (Tink's AesCtrHmacAeadKey). */
public final class CtrHmacKey extends CryptoKey {
   public final AesCtrHmacAeadKey key;
   public final CtrHmacParameters parameters;
   public final KeySecrets aesKeyBytes;
   public final KeySecrets hmacKeyBytes;
   public final Bytes outputPrefix;

   /**
    * The parameters are stored as the caller passed them, not read from the key. KeyBuilder passes
    * the same wrapper that it built the key with.
    */
   CtrHmacKey(AesCtrHmacAeadKey key, CtrHmacParameters parameters) {
      this.key = key;
      this.parameters = parameters;
      this.aesKeyBytes = new KeySecrets(key.getAesKeyBytes());
      this.hmacKeyBytes = new KeySecrets(key.getHmacKeyBytes());
      // For the TINK and CRUNCHY variants this is the 5-byte prefix carrying the key id; for
      // NO_PREFIX it is empty.
      this.outputPrefix = key.getOutputPrefix();
   }
}
