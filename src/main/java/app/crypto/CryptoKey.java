package app.crypto;

/** A key (Tink's Key); each subclass holds the Tink key it stands for. */
public abstract class CryptoKey {
}
