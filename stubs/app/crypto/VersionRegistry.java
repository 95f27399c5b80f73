// Stand-in for ML Kit / gms (com.google.android.gms.common.internal.LibraryVersion): a library's version from the
// "version" entry of /<library>.properties on the class path, "UNKNOWN" when there is none.
package app.crypto;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class VersionRegistry {
    public static final VersionRegistry shared = new VersionRegistry();

    private final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    private VersionRegistry() {}

    /**
     * This stub accepts any library name, unlike the gms LibraryVersion, which rejects an empty
     * one with an IllegalArgumentException before looking in its cache.
     */
    public String getVersion(String libraryName) {
        return versions.computeIfAbsent(libraryName, VersionRegistry::read);
    }

    private static String read(String libraryName) {
        try (InputStream in = VersionRegistry.class.getResourceAsStream("/" + libraryName + ".properties")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                String version = properties.getProperty("version");
                if (version != null) {
                    return version;
                }
            }
        } catch (IOException e) {
            Log.w("LibraryVersion", "Failed to get app version for libraryName: " + libraryName, e);
        }
        return "UNKNOWN";
    }
}
