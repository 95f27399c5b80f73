// Stand-in for ML Kit (the vision-common logger registry): one logger for the process.
package app.crypto;

public final class ScanLoggerRegistry {
    private static ScanLogger logger;

    private ScanLoggerRegistry() {}

    public static synchronized ScanLogger getLogger(LoggerOptions options) {
        if (logger == null) {
            logger = new ScanLogger("vision-common");
        }
        return logger;
    }
}
