/*
 * Sends Firebase Analytics events and user properties while the analytics config flag is on. init
 * must run first: it marks the manager initialized and obtains the FirebaseAnalytics instance.
 * Every logging method returns silently until then, or while the flag is off. Each logging call
 * fetches the instance again from the given activity and swallows any exception.
 */
package vikas.guru.web2app.feature

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig

/**
 * Firebase Analytics wrapper gated by [AppConfig.analytics].
 */
object AnalyticsManager {
    private const val TAG = "AnalyticsManager"

    @Volatile
    private var initialized = false

    fun init(context: Context) {
        if (!AppConfig.analytics) return
        if (!initialized) {
            // The flag is set before getInstance runs, so logging stays enabled even if that call
            // threw; later calls then fail inside their own try blocks.
            initialized = true
            try {
                FirebaseAnalytics.getInstance(context)
            } catch (e: Exception) {
                android.util.Log.w("AnalyticsManager", "Firebase Analytics not available: ${e.message}")
            }
        }
    }

    fun logEvent(activity: Activity, name: String, bundle: Bundle? = null) {
        if (!AppConfig.analytics || !initialized) return
        try {
            FirebaseAnalytics.getInstance(activity).logEvent(name, bundle)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun logScreenView(activity: Activity, screenName: String) {
        if (!AppConfig.analytics || !initialized) return
        try {
            // Builds the screen_view parameters, using the activity's simple class name as the
            // screen class, for example "MainActivity".
            val bundle = Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", activity.javaClass.simpleName)
            }
            FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun setUserProperty(activity: Activity, key: String, value: String) {
        if (!AppConfig.analytics || !initialized) return
        try {
            FirebaseAnalytics.getInstance(activity).setUserProperty(key, value)
        } catch (e: Exception) {
            // ignore
        }
    }
}
