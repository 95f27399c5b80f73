package app.crypto;

/**
 * What SerializerRegistry hands out for a class.
 */
public interface SerializerInfo {
}
