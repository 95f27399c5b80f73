package app.crypto;

import com.google.crypto.tink.subtle.PrfMac;

import java.security.GeneralSecurityException;

/** A MAC of tagSize bytes made from a PRF (Tink's PrfMac). */
public final class MacFromPrf extends PrfMac {
   public MacFromPrf(HmacPrf prf, int tagSize) throws GeneralSecurityException {
      super(prf.prf, tagSize);
   }
}
