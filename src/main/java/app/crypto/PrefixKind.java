package app.crypto;

import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

/** Tink's output prefix type; the ordinals are the proto numbers 0-4, UNRECOGNIZED comes last. */
public enum PrefixKind {
   UNKNOWN_PREFIX,
   TINK,
   LEGACY,
   RAW,
   CRUNCHY,
   UNRECOGNIZED;

   static PrefixKind of(OutputPrefixType type) {
      return valueOf(type.name());
   }

   // The error every proto serialization raises for an output prefix its key type has no variant for.
   static GeneralSecurityException unparsable(PrefixKind prefix) {
      return new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.ordinal());
   }
}
