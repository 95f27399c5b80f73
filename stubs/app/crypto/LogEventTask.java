// Stand-in for ML Kit (the task that sends one logged event; here it goes to the Android log).
package app.crypto;

import android.util.Log;

public final class LogEventTask implements Runnable {
    private final ScanLogger logger;
    private final LogEvent event;
    private final String version;

    public LogEventTask(ScanLogger logger, LogEvent event, String version) {
        this.logger = logger;
        this.event = event;
        this.version = version;
    }

    @Override
    public void run() {
        Log.i("MlKitLogger", logger.libraryName + " " + version + ": " + event);
    }
}
