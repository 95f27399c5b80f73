package app.crypto;

/**
 * Looks up the key manager of a key class.
 */
public interface KeyManagerRegistry {
   KeyManagerInfo getKeyManager(Class type);
}
