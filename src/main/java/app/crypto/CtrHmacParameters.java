/*
 * Wraps Tink's AES-CTR-HMAC parameters and reads the sizes and the hash type out of them once, at
 * construction.
 */
package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadParameters;

/** AES-CTR-HMAC AEAD parameters (Tink's AesCtrHmacAeadParameters). */
public final class CtrHmacParameters extends KeyParameters {
   public final AesCtrHmacAeadParameters parameters;
   public final int ivSize;
   public final int tagSize;
   public final AesCtrHmacAeadParameters.HashType hashType;

   /**
    * The IV size and the tag size are in bytes. Both are copied once from the Tink parameters
    * passed in.
    */
   CtrHmacParameters(AesCtrHmacAeadParameters parameters) {
      this.parameters = parameters;
      this.ivSize = parameters.getIvSizeBytes();
      this.tagSize = parameters.getTagSizeBytes();
      this.hashType = parameters.getHashType();
   }
}
