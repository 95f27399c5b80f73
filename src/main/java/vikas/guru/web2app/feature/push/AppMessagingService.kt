/*
 * Turns each incoming push message into a device notification and hands each new token to
 * FcmRegistrar and PushTokenExporter. Title, body, link and image come from the notification block
 * first and then from a series of data keys, and all of them go to NotificationBuilder.show.
 */
package vikas.guru.web2app.feature.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import vikas.guru.web2app.R

class AppMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val notif = message.notification

        val title = notif?.title ?: data["title"] ?: getString(R.string.app_name)
        // With no body in either place the message is dropped and nothing is shown.
        val body = notif?.body ?: data["body"] ?: data["message"] ?: return

        val url = data["url"] ?: data["click_url"] ?: data["link"] ?: data["deep_link"] ?: notif?.link?.toString()

        // Rich notification image
        val image = data["image"] ?: data["image_url"] ?: data["picture"]

        // Push provider
        val provider = "fcm"

        NotificationBuilder.show(this, title, body, url, image, provider)
    }

    override fun onNewToken(token: String) {
        FcmRegistrar.post(this, token)
        PushTokenExporter.exportToken(this, token)
    }
}
