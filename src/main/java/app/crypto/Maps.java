package app.crypto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Maps {
   private Maps() {
   }

   public static Map<Class<?>, Object> of(Class<?> type, q4 value) {
      HashMap<Class<?>, Object> map = new HashMap<>();
      map.put(type, value);
      return map;
   }

   public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
      return Collections.unmodifiableMap(map);
   }
}
