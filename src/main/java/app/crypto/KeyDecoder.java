package app.crypto;

import java.security.GeneralSecurityException;

/** Turns a serialized key into a key (Tink's KeyParser function). */
public interface KeyDecoder {
   CryptoKey parseKey(SerializedKey serialization) throws GeneralSecurityException;
}
