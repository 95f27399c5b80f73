package app.crypto;

import java.io.IOException;
import java.util.Map;

/**
 * Encodes an object through the IA encoder its config holds for the object's class.
 */
public class AbstractEncoder {
   private final EncodingConfig config;

   public AbstractEncoder(EncodingConfig config) {
      this.config = config;
   }

   // Returns the written fields, tag to value, in the order the encoder wrote them.
   public Map<Integer, Object> encode(Object data) throws IOException {
      IA encoder = config.encoders.get(data.getClass());
      if (encoder == null) {
         throw new IOException("No encoder for " + data.getClass());
      }
      JA writer = new JA();
      encoder.a(data, writer);
      return writer.fields;
   }
}
