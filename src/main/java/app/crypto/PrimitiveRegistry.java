package app.crypto;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

/** Makes a LegacyPrimitive from KeyData through Tink's Registry, with Tink's AEAD key managers registered. */
public final class PrimitiveRegistry {
   static {
      try {
         AeadConfig.register();
      } catch (GeneralSecurityException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   public static Object getPrimitive(KeyData keyData, Class<?> type) throws GeneralSecurityException {
      return type.cast(new LegacyPrimitive(Registry.getPrimitive(keyData.proto, Aead.class)));
   }
}
