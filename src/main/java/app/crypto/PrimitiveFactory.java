package app.crypto;

import java.security.GeneralSecurityException;

/** Makes the primitive for a key (Tink's PrimitiveConstructor function). */
public interface PrimitiveFactory {
   Object createPrimitive(CryptoKey key) throws GeneralSecurityException;
}
