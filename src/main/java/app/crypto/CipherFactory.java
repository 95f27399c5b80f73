package app.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

/** Looks up a JCA Cipher (Tink's EngineWrapper for Cipher). */
public interface CipherFactory {
   Object getCipher(String transformation, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
