package app.crypto;

import com.google.crypto.tink.subtle.PrfHmacJce;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/** HMAC as a PRF, handed on to Tink's PrfHmacJce. */
public final class HmacPrf {
   final PrfHmacJce prf;

   public HmacPrf(String algorithm, SecretKeySpec key) throws GeneralSecurityException {
      this.prf = new PrfHmacJce(algorithm, key);
   }
}
