/*
 * Reads the raw bytes out of a Tink SecretBytes that a KeySecrets shares with it.
 */
package app.crypto;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.util.SecretBytes;

/** The bytes inside a KeySecrets. */
public final class ByteArrayHolder {
   private final SecretBytes secret;

   ByteArrayHolder(SecretBytes secret) {
      this.secret = secret;
   }

   public byte[] toByteArray() {
      // Each call passes Tink's InsecureSecretKeyAccess token, which SecretBytes requires before
      // it hands out its bytes.
      return this.secret.toByteArray(InsecureSecretKeyAccess.get());
   }
}
