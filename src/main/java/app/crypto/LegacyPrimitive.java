package app.crypto;

import com.google.crypto.tink.Aead;

/** The AEAD that Tink's registry makes for a legacy key's KeyData. */
public final class LegacyPrimitive {
   final Aead aead;

   LegacyPrimitive(Aead aead) {
      this.aead = aead;
   }
}
