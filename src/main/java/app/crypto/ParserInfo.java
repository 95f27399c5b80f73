package app.crypto;

/**
 * What ParserRegistry hands out for a class.
 */
public interface ParserInfo {
}
