// Stand-in for ML Kit (the logger options: Firelog on, the vision event type; the caller checks both are set).
package app.crypto;

public final class LoggerOptions {}
