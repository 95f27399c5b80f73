package app.crypto;

/**
 * Encodes an object as protobuf through the ObjectEncoder its config holds for the object's class.
 */
public class AbstractEncoder {
   private final EncodingConfig config;

   public AbstractEncoder(EncodingConfig config) {
      this.config = config;
   }

   // Fields are written in the order the encoder adds them, each under its @Protobuf tag.
   public byte[] encode(Object data) {
      return config.encoders.build().encode(data);
   }
}
