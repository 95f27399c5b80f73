package app.crypto;

/** Key parameters (Tink's Parameters); each subclass holds the Tink parameters it stands for. */
public abstract class KeyParameters {
}
