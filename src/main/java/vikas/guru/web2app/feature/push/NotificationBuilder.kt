/*
 * Builds and posts a push notification, then records it in history, analytics and the app badge.
 * show ensures the channel, wraps the payload in a launcher intent and picks a group key from the
 * configured mode. When actions are enabled and a URL exists, it also adds Open and Dismiss
 * broadcasts for NotificationActionReceiver. With an image URL, posting moves to a daemon thread
 * that downloads the picture, while the closing history, analytics and badge calls run at once
 * without waiting.
 */
package vikas.guru.web2app.feature.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import vikas.guru.web2app.R
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig
import vikas.guru.web2app.feature.push.BadgeManager.INSTANCE as BadgeManager
import vikas.guru.web2app.feature.push.NotificationAnalytics.INSTANCE as NotificationAnalytics
import vikas.guru.web2app.feature.push.NotificationHistory.INSTANCE as NotificationHistory
import vikas.guru.web2app.launch.LauncherActivity

object NotificationBuilder {

    /**
     * Build the notification group key for this app.
     *
     * Modes (AppConfig.notifGroupMode):
     *   "domain" – group by URL domain (e.g. youtube.com grouped together)
     *   "provider"– group by push provider
     *   other    – no grouping
     */
    private fun buildGroupKey(url: String?, provider: String): String? {
        // The mode is matched case-insensitively. Any other mode yields no group key.
        return when (AppConfig.notifGroupMode.lowercase()) {
            "provider" -> "notif_group_${provider.ifBlank { "generic" }}"
            "domain"   -> {
                val domain = try {
                    if (url.isNullOrBlank()) "unknown" else Uri.parse(url).host ?: "unknown"
                } catch (_: Exception) { "unknown" }
                "notif_group_$domain"
            }
            else       -> null // no grouping
        }
    }

    /**
     * Fetches and decodes an image with 5-second connect and read timeouts, returning null on any
     * exception or when the stream cannot be decoded.
     */
    private fun downloadBitmap(url: String): Bitmap? {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.doInput = true
            conn.connect()
            val bitmap = BitmapFactory.decodeStream(conn.inputStream)
            conn.disconnect()
            bitmap
        } catch (_: Exception) { null }
    }

    /**
     * The default id is the current time in milliseconds modulo Int.MAX_VALUE, so it is
     * non-negative; posting again with an equal id updates the existing notification.
     */
    fun show(
        context: Context,
        title: String,
        body: String,
        url: String?,
        imageUrl: String?,
        provider: String,
        id: Int = (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
    ) {
        // The channel must exist before posting on Android 8 and later, or the notification is not
        // shown.
        NotificationChannels.ensure(context)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val openIntent = Intent(context, LauncherActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (!url.isNullOrBlank()) putExtra("extra_notification_url", url)
            // Pass the rest of the payload along
            putExtra("extra_notification_title",    title)
            putExtra("extra_notification_body",     body)
            putExtra("extra_notification_provider", provider)
        }
        // IMMUTABLE is required for PendingIntents on Android 12 and later, and UPDATE_CURRENT
        // lets a reused request code refresh the extras of the existing PendingIntent.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // The notification id doubles as the request code, so notifications with different ids
        // keep separate content intents.
        val openPending = PendingIntent.getActivity(context, id, openIntent, flags)

        // Notification grouping
        val groupKey = buildGroupKey(url, provider)

        val builder = NotificationCompat.Builder(context, NotificationChannels.SOUND).apply {
            setSmallIcon(R.drawable.ic_stat_notify)
            color = context.getColor(R.color.apex_red)
            setContentTitle(title)
            setContentText(body)
            setStyle(NotificationCompat.BigTextStyle().bigText(body))
            setAutoCancel(true)
            setContentIntent(openPending)
            priority = NotificationCompat.PRIORITY_HIGH
            // A null key leaves the notification ungrouped.
            setGroup(groupKey)
            setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
        }

        // ── Action buttons ───────────────────────────────────────────────
        if (AppConfig.notifActions && !url.isNullOrBlank()) {
            // Only the Open broadcast carries the URL, because the receiver's Dismiss path never
            // reads it.
            val openActionIntent = Intent(context, NotificationActionReceiver::class.java).apply {
                action = "app.example.push.ACTION_NOTIF_OPEN"
                putExtra("extra_notif_url", url)
                putExtra("extra_notif_id", id)
            }
            // Request codes id*10+1 and id*10+2 keep Open and Dismiss apart from each other and
            // from other ids' actions; id 42, for example, uses 421 and 422.
            val openActionPending = PendingIntent.getBroadcast(
                context, id * 10 + 1, openActionIntent, flags,
            )
            builder.addAction(
                NotificationCompat.Action(0, "Open", openActionPending),
            )

            val dismissIntent = Intent(context, NotificationActionReceiver::class.java).apply {
                action = "app.example.push.ACTION_NOTIF_DISMISS"
                putExtra("extra_notif_id", id)
            }
            val dismissPending = PendingIntent.getBroadcast(
                context, id * 10 + 2, dismissIntent, flags,
            )
            builder.addAction(
                NotificationCompat.Action(0, "Dismiss", dismissPending),
            )
        }

        // ── Rich notification image (downloaded off the calling thread) ──
        if (!imageUrl.isNullOrBlank()) {
            // The download runs off the calling thread, and as a daemon thread it does not keep
            // the process alive.
            thread(isDaemon = true, name = "notif-img-$id") {
                val bitmap = try { downloadBitmap(imageUrl) } catch (_: Exception) { null }
                if (bitmap != null) {
                    // The rich version repeats the plain builder's settings except that
                    // BigPictureStyle replaces BigTextStyle, so a change to one builder must be
                    // mirrored in the other.
                    val richBuilder = NotificationCompat.Builder(context, NotificationChannels.SOUND).apply {
                        setSmallIcon(R.drawable.ic_stat_notify)
                        color = context.getColor(R.color.apex_red)
                        setContentTitle(title)
                        setContentText(body)
                        val bigPic = NotificationCompat.BigPictureStyle()
                        bigPic.bigPicture(bitmap)
                        bigPic.setBigContentTitle(title)
                        setStyle(bigPic)
                        setAutoCancel(true)
                        setContentIntent(openPending)
                        priority = NotificationCompat.PRIORITY_HIGH
                        setGroup(groupKey)
                        setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    }
                    // These reuse request codes id*10+1 and id*10+2, so they resolve to the same
                    // PendingIntents as the plain builder's Open and Dismiss actions.
                    if (AppConfig.notifActions && !url.isNullOrBlank()) {
                        val openAct = Intent(context, NotificationActionReceiver::class.java).apply {
                            action = "app.example.push.ACTION_NOTIF_OPEN"
                            putExtra("extra_notif_url", url)
                            putExtra("extra_notif_id", id)
                        }
                        richBuilder.addAction(NotificationCompat.Action(0, "Open",
                            PendingIntent.getBroadcast(context, id * 10 + 1, openAct, flags)))
                        val dismissAct = Intent(context, NotificationActionReceiver::class.java).apply {
                            action = "app.example.push.ACTION_NOTIF_DISMISS"
                            putExtra("extra_notif_id", id)
                        }
                        richBuilder.addAction(NotificationCompat.Action(0, "Dismiss",
                            PendingIntent.getBroadcast(context, id * 10 + 2, dismissAct, flags)))
                    }
                    // Only one of the two branches runs, and both use the same id, so the message
                    // appears once, as soon as the download succeeds or fails.
                    nm.notify(id, richBuilder.build())
                } else {
                    nm.notify(id, builder.build())
                }
            }
        } else {
            // Without an image the plain notification is posted synchronously, before history and
            // analytics run.
            nm.notify(id, builder.build())
        }

        // Save to history
        NotificationHistory.record(context, title, body, url, imageUrl, provider)

        // Track notification delivered
        NotificationAnalytics.trackDelivered(context, title, url, provider)

        // Update badge
        BadgeManager.update(context)
    }
}
