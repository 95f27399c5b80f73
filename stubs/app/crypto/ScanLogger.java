// Stand-in for ML Kit (the vision-common event logger): its library version is looked up in the background; events go
// to LogEventTask, which writes them to the Android log.
package app.crypto;

import java.util.HashMap;

public final class ScanLogger {
    public final String libraryName;
    public final TaskHandle versionTask;
    public final HashMap<LogEventName, Long> lastLogTimes = new HashMap<>();

    ScanLogger(String libraryName) {
        this.libraryName = libraryName;
        this.versionTask = TaskHandle.run(BackgroundExecutor.INSTANCE, () -> VersionRegistry.shared.getVersion(libraryName));
    }
}
