/*
 * Reads the type URL, the value and the output prefix from a Tink KeyTemplate proto.
 */
package app.crypto;

import com.google.crypto.tink.proto.KeyTemplate;

/** Tink's KeyTemplate proto. */
public final class KeyTemplateProto {
   private final KeyTemplate proto;

   KeyTemplateProto(KeyTemplate proto) {
      this.proto = proto;
   }

   public String getTypeUrl() {
      return this.proto.getTypeUrl();
   }

   public ByteData getValue() {
      // Each call wraps the same ByteString in a new ByteData.
      return new ByteData(this.proto.getValue());
   }

   public PrefixKind getOutputPrefix() {
      // The proto's prefix enum is converted through PrefixKind.of.
      return PrefixKind.of(this.proto.getOutputPrefixType());
   }
}
