/*
 * Sends the device's push token to a backend derived from the configured default URL. register
 * subscribes to the "all" topic and fetches the current token only when license checking is off or
 * a valid, non-blank key is held. post runs on its own thread, builds a JSON body of token,
 * package and device id, and POSTs it once with no retry. Both paths swallow every exception.
 */
package vikas.guru.web2app.feature.push

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.crypto.LicenseState
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig

object FcmRegistrar {

    fun register(context: Context) {
        if (!AppConfig.licenseCheck || (LicenseState.valid && LicenseState.key.isNotBlank())) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("all")
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    post(context, token)
                }
            } catch (_: Exception) { }
        }
    }

    fun post(context: Context, token: String) {
        Thread(
            Runnable {
                try {
                    val baseUrl = Uri.parse(AppConfig.defaultUrl).let { uri ->
                        val scheme = uri.scheme ?: "https"
                        val host = uri.host ?: "backend.example"
                        "$scheme://$host"
                    }
                    val deviceId = try {
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID,
                        ) ?: "unknown"
                    } catch (_: Exception) { "unknown" }

                    val body = JSONObject().apply {
                        put("token", token)
                        put("package", context.packageName)
                        put("device_id", deviceId)
                    }.toString()

                    val conn = URL("$baseUrl/api/v1/fcm/register").openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                    // Reading the response code makes the request actually be sent and answered;
                    // the value itself is ignored.
                    conn.responseCode
                    conn.disconnect()
                } catch (_: Exception) {
                    // Silent fail
                }
            },
        ).start()
    }
}
