/*
 * Holds secret key bytes, and through data lets callers read the same SecretBytes out again.
 */
package app.crypto;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.util.SecretBytes;

/** Secret key bytes (Tink's SecretBytes). */
public final class KeySecrets {
   public final ByteArrayHolder data;
   final SecretBytes secret;

   KeySecrets(SecretBytes secret) {
      this.secret = secret;
      // The holder wraps this same SecretBytes, so data reads exactly the bytes this object holds.
      this.data = new ByteArrayHolder(secret);
   }

   public static KeySecrets wrap(byte[] bytes) {
      // copyFrom copies the array, so changing bytes after this call does not change the key.
      return new KeySecrets(SecretBytes.copyFrom(bytes, InsecureSecretKeyAccess.get()));
   }
}
