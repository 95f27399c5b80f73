/*
 * Handles the Open and Dismiss buttons that NotificationBuilder attaches to notifications. Both
 * actions mark the latest unread history entry as read, refresh the badge and cancel the
 * notification by the id carried in the intent. Open also launches LauncherActivity with the
 * notification's URL and records a click. Any other action does nothing.
 */
package vikas.guru.web2app.feature.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import vikas.guru.web2app.feature.push.BadgeManager.INSTANCE as BadgeManager
import vikas.guru.web2app.feature.push.NotificationAnalytics.INSTANCE as NotificationAnalytics
import vikas.guru.web2app.feature.push.NotificationHistory.INSTANCE as NotificationHistory
import vikas.guru.web2app.launch.LauncherActivity

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing id falls back to 0, so cancel then targets notification 0.
        val notifId = intent.getIntExtra("extra_notif_id", 0)
        val url = intent.getStringExtra("extra_notif_url")

        when (intent.action) {
            "app.example.push.ACTION_NOTIF_OPEN" -> {
                NotificationHistory.markLatestUnreadAsRead(context)
                BadgeManager.update(context)
                val launch = Intent(context, LauncherActivity::class.java).apply {
                    // Starting an activity from a receiver needs NEW_TASK; CLEAR_TOP closes any
                    // activities above an existing launcher instance.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    if (!url.isNullOrBlank()) putExtra("extra_notification_url", url)
                }
                context.startActivity(launch)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notifId)
                NotificationAnalytics.trackClicked(context, "notification_action", url, "action_button")
            }
            "app.example.push.ACTION_NOTIF_DISMISS" -> {
                NotificationHistory.markLatestUnreadAsRead(context)
                BadgeManager.update(context)
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(notifId)
            }
        }
    }
}
