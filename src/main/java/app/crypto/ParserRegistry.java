package app.crypto;

/**
 * Looks up the parser of a message class.
 */
public interface ParserRegistry {
   ParserInfo getParser(Class type);
}
