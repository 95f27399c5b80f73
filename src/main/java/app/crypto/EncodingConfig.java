package app.crypto;

import java.util.HashMap;

/**
 * The IA encoder registered for each class.
 */
public final class EncodingConfig {
   final HashMap<Class<?>, IA> encoders = new HashMap<>();

   public EncodingConfig register(Class<?> type, IA encoder) {
      encoders.put(type, encoder);
      return this;
   }
}
