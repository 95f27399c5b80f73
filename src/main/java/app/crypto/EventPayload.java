package app.crypto;

/**
 * An event that EventHandler accepts.
 */
public interface EventPayload {
}
