// Stand-in for ML Kit (its logged event names).
package app.crypto;

public enum LogEventName {
    INPUT_IMAGE_CONSTRUCTION
}
