/*
 * Declares a listener with start, stop and per-notification handle callbacks.
 */
package app.crypto;

public interface Listener {
   void start();

   void handle(Notification notification);

   void stop();
}
