package app.crypto;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

/** A protobuf extension registry; Tink parses with the empty one. */
public final class ExtensionSet {
   public static final ExtensionSet DEFAULT = new ExtensionSet(ExtensionRegistryLite.getEmptyRegistry());
   final ExtensionRegistryLite registry;

   private ExtensionSet(ExtensionRegistryLite registry) {
      this.registry = registry;
   }
}
