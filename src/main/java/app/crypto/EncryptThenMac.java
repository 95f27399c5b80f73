package app.crypto;

import com.google.crypto.tink.subtle.EncryptThenAuthenticate;

/** Encrypt-then-MAC AEAD (Tink's EncryptThenAuthenticate) whose ciphertexts start with the key's output prefix. */
public final class EncryptThenMac extends WrappedPrimitive {
   public EncryptThenMac(CtrCipher cipher, MacFromPrf mac, int tagSize, byte[] outputPrefix) {
      super(new EncryptThenAuthenticate(cipher.cipher, mac, tagSize), outputPrefix);
   }
}
