/*
 * Collects an ObjectEncoder for each class in one shared ProtobufEncoder builder.
 */
package app.crypto;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.ProtobufEncoder;

/**
 * The ObjectEncoder registered for each class.
 */
public final class EncodingConfig {
   /**
    * AbstractEncoder builds an encoder from this builder on every encode call, so a later
    * registration also affects later encodes.
    */
   final ProtobufEncoder.Builder encoders = ProtobufEncoder.builder();

   /**
    * Returns this, so several register calls can be chained.
    */
   public <T> EncodingConfig register(Class<T> type, ObjectEncoder<? super T> encoder) {
      encoders.registerEncoder(type, encoder);
      return this;
   }
}
