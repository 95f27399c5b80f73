/*
 * A single-method handler that takes an untyped event object.
 */
package app.crypto;

public interface EventHandler {
   void handleEvent(Object event);
}
