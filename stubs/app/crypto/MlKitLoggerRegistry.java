// Stand-in for ML Kit (one logger per library name).
package app.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MlKitLoggerRegistry {
    private static final Map<String, MlKitLogger> LOGGERS = new ConcurrentHashMap<>();

    private MlKitLoggerRegistry() {}

    public static MlKitLogger forLibrary(String libraryName) {
        return LOGGERS.computeIfAbsent(libraryName, name -> new MlKitLogger());
    }
}
