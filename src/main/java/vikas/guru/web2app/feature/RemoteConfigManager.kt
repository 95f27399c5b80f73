/*
 * Wraps Firebase Remote Config behind the remoteConfig config flag. init runs once: it sets a
 * one-hour minimum fetch interval and starts an asynchronous fetch-and-activate whose outcome is
 * only logged. The typed getters read from the shared FirebaseRemoteConfig instance. They fall
 * back to the caller's default only when the flag is off, init has not run, or the read throws. A
 * getter called before the fetch completes returns whatever values are active at that moment.
 */
package vikas.guru.web2app.feature

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig

/**
 * Firebase Remote Config wrapper gated by [AppConfig.remoteConfig].
 *
 * Read values after [init].
 */
object RemoteConfigManager {
    private const val TAG = "RemoteConfigManager"

    @Volatile
    private var initialized = false

    private var defaults: Map<String, Any> = emptyMap()

    fun init(context: Context) {
        if (!AppConfig.remoteConfig || initialized) return
        // Set before any Firebase call, so a second init is skipped even if this one threw; the
        // getters then reach Firebase inside their own try blocks.
        initialized = true
        try {
            val rc = FirebaseRemoteConfig.getInstance()
            val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build()
            // The returned task is not awaited, so the fetch below starts without waiting for
            // these settings to apply.
            rc.setConfigSettingsAsync(settings)

            rc
                .fetchAndActivate()
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        android.util.Log.d(TAG, "Remote config fetched and activated")
                    } else {
                        android.util.Log.w(TAG, "Remote config fetch failed")
                    }
                }
        } catch (e: Exception) {
            android.util.Log.w("RemoteConfigManager", "Firebase Remote Config not available: ${e.message}")
        }
    }

    fun getString(key: String, default: String = ""): String {
        if (!AppConfig.remoteConfig || !initialized) return default
        return try {
            // On success the Firebase value is returned even for a key with no remote or in-app
            // value, so the default parameter is not used on this path.
            FirebaseRemoteConfig.getInstance().getString(key)
        } catch (e: Exception) {
            default
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        if (!AppConfig.remoteConfig || !initialized) return defaultValue
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean(key)
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        if (!AppConfig.remoteConfig || !initialized) return defaultValue
        return try {
            FirebaseRemoteConfig.getInstance().getLong(key)
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun getDouble(key: String, defaultValue: Double = 0.0): Double {
        if (!AppConfig.remoteConfig || !initialized) return defaultValue
        return try {
            FirebaseRemoteConfig.getInstance().getDouble(key)
        } catch (e: Exception) {
            defaultValue
        }
    }
}
