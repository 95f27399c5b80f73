/*
 * Converts proto enums into the parameter enums of Tink's AES-CTR-HMAC AEAD. Each method throws
 * GeneralSecurityException for a value it cannot map, so a bad key format fails at parse time.
 */
package app.crypto;

import com.google.crypto.tink.aead.AesCtrHmacAeadParameters;
import com.google.crypto.tink.proto.HashType;

import java.security.GeneralSecurityException;

/** Proto-to-parameter mappings of AesCtrHmacAeadProtoSerialization. */
public final class CtrHmacFormats {
   /**
    * Maps each named SHA variant one-to-one.
    */
   public static AesCtrHmacAeadParameters.HashType toHashType(HashType hash) throws GeneralSecurityException {
      switch(hash) {
         case SHA1:
            return AesCtrHmacAeadParameters.HashType.SHA1;
         case SHA224:
            return AesCtrHmacAeadParameters.HashType.SHA224;
         case SHA256:
            return AesCtrHmacAeadParameters.HashType.SHA256;
         case SHA384:
            return AesCtrHmacAeadParameters.HashType.SHA384;
         case SHA512:
            return AesCtrHmacAeadParameters.HashType.SHA512;
         // UNKNOWN_HASH and every other unlisted value fall through to this case. For example,
         // UNKNOWN_HASH, which has number 0, fails with "Unable to parse HashType: 0".
         default:
            throw new GeneralSecurityException("Unable to parse HashType: " + hash.getNumber());
      }
   }

   /**
    * CRUNCHY and LEGACY both become Variant.CRUNCHY, so this mapping cannot tell the two apart
    * afterwards.
    */
   public static AesCtrHmacAeadParameters.Variant toVariant(PrefixKind prefix) throws GeneralSecurityException {
      switch(prefix) {
         case TINK:
            return AesCtrHmacAeadParameters.Variant.TINK;
         case CRUNCHY:
         case LEGACY:
            return AesCtrHmacAeadParameters.Variant.CRUNCHY;
         case RAW:
            return AesCtrHmacAeadParameters.Variant.NO_PREFIX;
         default:
            // Every prefix kind not listed above is rejected with PrefixKind's own exception.
            throw PrefixKind.unparsable(prefix);
      }
   }
}
