/*
 * Sets up the single notification channel that NotificationBuilder posts to, on Android 8 and
 * later only. Each ensure call first attempts to delete a legacy channel and ignores any failure.
 * It then creates the channel only when the lookup finds none, using the configured importance and
 * name, a bundled raw sound and a description naming the host.
 */
package vikas.guru.web2app.feature.push

import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import app.crypto.ChannelCompat
import app.crypto.ChannelWarmup
import java.util.Locale
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig

object NotificationChannels {
    const val SOUND = "w2a_sound_v2"
    private const val LEGACY_SOUND = "w2a_sound"

    fun ensure(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        try { ChannelCompat.deleteLegacyChannel(nm) } catch (_: Exception) {}

        if (ChannelCompat.findChannel(nm) == null) {
            // Matching ignores case; any unrecognised value, such as "urgent", falls back to
            // IMPORTANCE_HIGH.
            val imp = when (AppConfig.notifChannelImportance.lowercase(Locale.ROOT)) {
                "max" -> NotificationManager.IMPORTANCE_MAX
                "high" -> NotificationManager.IMPORTANCE_HIGH
                "default" -> NotificationManager.IMPORTANCE_DEFAULT
                "low" -> NotificationManager.IMPORTANCE_LOW
                "min" -> NotificationManager.IMPORTANCE_MIN
                else -> NotificationManager.IMPORTANCE_HIGH
            }
            // Points to res/raw/notification in this app's package; the sound is fixed on the
            // channel when it is created.
            val soundUri = Uri.parse("android.resource://${context.packageName}/raw/notification")
            val audioAttr = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val channel = ChannelWarmup.warmUp().let { ChannelCompat.createChannel(imp, AppConfig.notifChannelName) }
            channel.setSound(soundUri, audioAttr)
            ChannelCompat.applyDefaults(channel)
            channel.description = "App notifications from ${AppConfig.hostName}"
            nm.createNotificationChannel(channel)
        }
    }
}
