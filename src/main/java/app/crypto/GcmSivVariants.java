/*
 * Maps an output prefix onto an AES-GCM-SIV variant and throws for any prefix that has no variant.
 */
package app.crypto;

import com.google.crypto.tink.aead.AesGcmSivParameters;

import java.security.GeneralSecurityException;

/** Output prefix to AES-GCM-SIV variant, as AesGcmSivProtoSerialization maps it. */
public final class GcmSivVariants {
   public static GcmSivVariant fromPrefix(PrefixKind prefix) throws GeneralSecurityException {
      switch(prefix) {
         case TINK:
            return new GcmSivVariant(AesGcmSivParameters.Variant.TINK);
         // LEGACY shares CRUNCHY's variant, so both of them keep the 5-byte prefix.
         case CRUNCHY:
         case LEGACY:
            return new GcmSivVariant(AesGcmSivParameters.Variant.CRUNCHY);
         case RAW:
            return new GcmSivVariant(AesGcmSivParameters.Variant.NO_PREFIX);
         default:
            // Every prefix kind not listed above is rejected with PrefixKind's own exception.
            throw PrefixKind.unparsable(prefix);
      }
   }
}
