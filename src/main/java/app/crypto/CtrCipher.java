/*
 * Holds one Tink AES-CTR cipher so that EncryptThenMac can reach it.
 */
package app.crypto;

import com.google.crypto.tink.subtle.AesCtrJceCipher;

import java.security.GeneralSecurityException;

/** AES-CTR, handed on to Tink's AesCtrJceCipher. */
public final class CtrCipher {
   final AesCtrJceCipher cipher;

   public CtrCipher(int ivSize, byte[] key) throws GeneralSecurityException {
      // Tink takes the key first and the IV size second, and throws GeneralSecurityException when
      // it rejects either one.
      this.cipher = new AesCtrJceCipher(key, ivSize);
   }
}
