package app.crypto;

/**
 * What KeyManagerRegistry hands out for a class.
 */
public interface KeyManagerInfo {
}
