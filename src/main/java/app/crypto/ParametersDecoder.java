package app.crypto;

import java.security.GeneralSecurityException;

/** Turns a serialized key template into parameters (Tink's ParametersParser function). */
public interface ParametersDecoder {
   KeyParameters parseParameters(SerializedParameters serialization) throws GeneralSecurityException;
}
