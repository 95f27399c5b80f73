package app.crypto;

import com.google.crypto.tink.aead.XAesGcmParameters.Variant;

import java.security.GeneralSecurityException;

/** Output prefix to X-AES-GCM variant, as XAesGcmProtoSerialization maps it. */
public final class XAesGcmVariants {
   public static Variant fromPrefix(PrefixKind prefix) throws GeneralSecurityException {
      switch(prefix) {
         case TINK:
            return Variant.TINK;
         case RAW:
            return Variant.NO_PREFIX;
         default:
            throw PrefixKind.unparsable(prefix);
      }
   }
}
