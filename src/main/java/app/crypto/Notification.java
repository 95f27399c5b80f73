package app.crypto;

/**
 * What a Listener is handed for each notification.
 */
public interface Notification {
}
