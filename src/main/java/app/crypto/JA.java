package app.crypto;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Collects the fields an IA encoder writes, keyed by the pD tag of each field's descriptor.
 */
public final class JA {
   final LinkedHashMap<Integer, Object> fields = new LinkedHashMap<>();

   public void g(pn descriptor, Object value) throws IOException {
      fields.put(((pD)descriptor.properties.get(pD.class)).tag(), value);
   }
}
