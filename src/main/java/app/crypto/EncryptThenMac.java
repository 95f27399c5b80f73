package app.crypto;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.subtle.Bytes;
import com.google.crypto.tink.subtle.EncryptThenAuthenticate;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/** Encrypt-then-MAC AEAD (Tink's EncryptThenAuthenticate) whose ciphertexts start with the key's output prefix. */
public final class EncryptThenMac implements Aead {
   private final EncryptThenAuthenticate aead;
   private final byte[] outputPrefix;

   public EncryptThenMac(CtrCipher cipher, MacFromPrf mac, int tagSize, byte[] outputPrefix) {
      this.aead = new EncryptThenAuthenticate(cipher.cipher, mac, tagSize);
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
