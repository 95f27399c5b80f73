/*
 * Holds the shared string keys for intent extras carrying a notification's title, body, image,
 * URL, provider and id, plus two action names for opening and dismissing a notification.
 */
package vikas.guru.web2app.feature.push;

public final class PushKt {
    public static final String EXTRA_NOTIFICATION_BODY = "extra_notification_body";
    public static final String EXTRA_NOTIFICATION_IMAGE = "extra_notification_image";
    public static final String EXTRA_NOTIFICATION_PROVIDER = "extra_notification_provider";
    public static final String EXTRA_NOTIFICATION_TITLE = "extra_notification_title";
    public static final String EXTRA_NOTIFICATION_URL = "extra_notification_url";
    public static final String EXTRA_NOTIF_ID = "extra_notif_id";
    public static final String EXTRA_NOTIF_URL = "extra_notif_url";
    private static final String ACTION_OPEN = "vikas.guru.web2app.ACTION_NOTIF_OPEN";
    private static final String ACTION_DISMISS = "vikas.guru.web2app.ACTION_NOTIF_DISMISS";
}
