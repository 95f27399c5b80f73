package app.crypto;

import com.google.crypto.tink.internal.ProtoParametersSerialization;

/** What Tink's ProtoParametersSerialization carries: a key template. */
public final class SerializedParameters {
   public final KeyTemplateProto template;

   public SerializedParameters(ProtoParametersSerialization serialization) {
      this.template = new KeyTemplateProto(serialization.getKeyTemplate());
   }
}
