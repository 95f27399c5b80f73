package app.crypto;

import java.io.IOException;

/**
 * Writes the fields of one object (first argument) to a JA writer (second argument).
 */
public interface IA {
   void a(Object data, Object writer) throws IOException;
}
