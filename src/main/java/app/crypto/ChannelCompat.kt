package app.crypto

import android.app.NotificationChannel
import android.app.NotificationManager
import vikas.guru.web2app.feature.push.NotificationChannels.SOUND

/** The app's one notification channel, NotificationChannels.SOUND, and the channel it replaced. */
object ChannelCompat {
    private const val LEGACY_SOUND = "w2a_sound"

    fun deleteLegacyChannel(nm: NotificationManager) = nm.deleteNotificationChannel(LEGACY_SOUND)

    fun findChannel(nm: NotificationManager): NotificationChannel? = nm.getNotificationChannel(SOUND)

    fun createChannel(importance: Int, name: String) = NotificationChannel(SOUND, name, importance)

    /** Sound, name, importance and description are set by the caller; this adds the alerting extras. */
    fun applyDefaults(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
    }
}
