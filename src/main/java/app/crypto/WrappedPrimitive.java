package app.crypto;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/** An AEAD whose ciphertexts start with the key's output prefix; createPrimitive's legacy branch wraps the registry's AEAD in it. */
public class WrappedPrimitive implements Aead {
   private final Aead aead;
   private final byte[] outputPrefix;

   public WrappedPrimitive(Aead aead, byte[] outputPrefix) {
      this.aead = aead;
      this.outputPrefix = outputPrefix;
   }

   @Override
   public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
      return Bytes.concat(this.outputPrefix, this.aead.encrypt(plaintext, associatedData));
   }

   @Override
   public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
      if (!Util.isPrefix(this.outputPrefix, ciphertext)) {
         throw new GeneralSecurityException("Decryption failed (OutputPrefix mismatch).");
      }
      return this.aead.decrypt(Arrays.copyOfRange(ciphertext, this.outputPrefix.length, ciphertext.length), associatedData);
   }
}
