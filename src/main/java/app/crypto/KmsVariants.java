/*
 * Maps an output prefix onto a KMS AEAD variant. Only TINK and RAW have one.
 */
package app.crypto;

import com.google.crypto.tink.aead.LegacyKmsAeadParameters;

import java.security.GeneralSecurityException;

/** Output prefix to KMS AEAD variant, as LegacyKmsAeadProtoSerialization maps it. */
public final class KmsVariants {
   public static KmsVariant fromPrefix(PrefixKind prefix) throws GeneralSecurityException {
      switch(prefix) {
         case TINK:
            return new KmsVariant(LegacyKmsAeadParameters.Variant.TINK);
         case RAW:
            return new KmsVariant(LegacyKmsAeadParameters.Variant.NO_PREFIX);
         // CRUNCHY, LEGACY and every other prefix kind are rejected here with PrefixKind's
         // exception.
         default:
            throw PrefixKind.unparsable(prefix);
      }
   }
}
