/*
 * Receives the notifications that the delegation service is asked to post and reposts them through
 * NotificationBuilder.show instead. onNotifyNotificationWithChannel reads the title and body from
 * the notification extras. The three private helpers then scan the same extras for a click URL, an
 * image URL and a provider label. Each helper tries its keys in a fixed priority order and returns
 * the first non-blank match.
 */
package vikas.guru.web2app.feature.push;

import android.app.Notification;
import android.os.Bundle;

import com.google.androidbrowserhelper.locationdelegation.LocationDelegationExtraCommandHandler;
import com.google.androidbrowserhelper.trusted.DelegationService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import vikas.guru.web2app.R;

public final class PushDelegationService extends DelegationService {

    /**
     * The checks run in order, so a bundle carrying both a JSON payload in "custom" and a "data"
     * bundle is labelled "onesignal". Anything that matches none of the checks falls back to
     * "web_push".
     */
    private final String detectProvider(Bundle extras) {
        try {
            String str = extras.getString("custom");
            if (str == null) str = extras.getString("onesignal_data");
            if (str != null && !StringsKt.isBlank(str)) return "onesignal";
        } catch (Exception e) {}
        if (extras.getBundle("data") != null) return "firebase_web";
        if (extras.getString("pw_title") != null) return "pushwoosh";
        return "web_push";
    }

    private final String extractClickUrl(Bundle extras) {
        // Top-level keys
        for (String key : new String[]{"url", "click_url", "link"}) {
            String v = extras.getString(key);
            if (v != null && !StringsKt.isBlank(v)) return v;
        }

        // OneSignal JSON in "custom" or "onesignal_data"
        try {
            String custom = extras.getString("custom");
            if (custom == null) custom = extras.getString("onesignal_data");
            if (custom != null && !StringsKt.isBlank(custom)) {
                // Malformed JSON throws here and the catch swallows it, so the search goes on with
                // the plain "launch_url" key.
                JSONObject json = new JSONObject(custom);
                // OneSignal: data.u
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // optString yields an empty string for a missing key, and the blank check
                    // rejects it, so the scan moves on.
                    String u = data.optString("u");
                    if (u != null && !StringsKt.isBlank(u)) return u;
                }
                String u = json.optString("u");
                if (u != null && !StringsKt.isBlank(u)) return u;
                // OneSignal alt: data.launch_url
                if (data != null) {
                    String lu = data.optString("launch_url");
                    if (lu != null && !StringsKt.isBlank(lu)) return lu;
                }
            }
        } catch (Exception e) {}

        String launchUrl = extras.getString("launch_url");
        if (launchUrl != null && !StringsKt.isBlank(launchUrl)) return launchUrl;

        // Firebase data bundle
        Bundle data = extras.getBundle("data");
        if (data != null) {
            for (String key : new String[]{"url", "click_url", "link", "deep_link"}) {
                String v = data.getString(key);
                if (v != null && !StringsKt.isBlank(v)) return v;
            }
        }

        // Pushwoosh
        String pwUrl = extras.getString("pw_url");
        if (pwUrl != null && !StringsKt.isBlank(pwUrl)) return pwUrl;

        String subText = extras.getString("android.subText");
        // Only values starting with "http" are accepted, which also admits "https" but rejects
        // ordinary subtitle text.
        if (subText != null && subText.startsWith("http")) return subText;

        return null;
    }

    /**
     * Uses the same priority scan as the click URL: top-level keys first, then "i" inside the JSON
     * payload (nested "data" before the top level), then the "data" bundle, then the remaining
     * top-level keys. Returns null if none is non-blank.
     */
    private final String extractImageUrl(Bundle extras) {
        for (String key : new String[]{"android.picture", "image", "image_url", "picture", "icon"}) {
            String v = extras.getString(key);
            if (v != null && !StringsKt.isBlank(v)) return v;
        }

        try {
            String custom = extras.getString("custom");
            if (custom == null) custom = extras.getString("onesignal_data");
            if (custom != null && !StringsKt.isBlank(custom)) {
                JSONObject json = new JSONObject(custom);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String img = data.optString("i");
                    if (img != null && !StringsKt.isBlank(img)) return img;
                }
                String img = json.optString("i");
                if (img != null && !StringsKt.isBlank(img)) return img;
            }
        } catch (Exception e) {}

        Bundle data = extras.getBundle("data");
        if (data != null) {
            for (String key : new String[]{"image", "image_url", "picture"}) {
                String v = data.getString(key);
                if (v != null && !StringsKt.isBlank(v)) return v;
            }
        }

        for (String key : new String[]{"pw_image", "twitter_image", "og_image"}) {
            String v = extras.getString(key);
            if (v != null && !StringsKt.isBlank(v)) return v;
        }

        return null;
    }

    @Override
    public int onGetSmallIconId() {
        return R.drawable.ic_stat_notify;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Adds a handler for location delegation extra commands to the base service's command
        // handling.
        registerExtraCommandHandler(new LocationDelegationExtraCommandHandler());
    }

    @Override
    public boolean onNotifyNotificationWithChannel(String platformTag, int platformId, Notification notification, String channelName) {
        Intrinsics.checkNotNullParameter(platformTag, "platformTag");
        Intrinsics.checkNotNullParameter(notification, "notification");
        Intrinsics.checkNotNullParameter(channelName, "channelName");

        // A notification without extras gets an empty bundle, so every lookup below finds nothing:
        // both URLs end up null and the provider becomes "web_push".
        Bundle extras = notification.extras != null ? notification.extras : new Bundle();
        String title = extras.getString("android.title");
        if (title == null) {
            // Falls back to the app name when the extras carry no title.
            title = getString(R.string.app_name);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        CharSequence text = extras.getCharSequence("android.text");
        String body = text != null ? text.toString() : null;
        if (body == null) body = "";
        CharSequence bigText = extras.getCharSequence("android.bigText");
        String bigTextBody = bigText != null ? bigText.toString() : null;
        // The expanded text defaults to the short body, which itself defaults to an empty string,
        // so show never receives a null body.
        if (bigTextBody == null) bigTextBody = body;
        String url = extractClickUrl(extras);
        String image = extractImageUrl(extras);
        String provider = detectProvider(extras);
        NotificationBuilder.INSTANCE.show(this, title, bigTextBody, url, image, provider, platformId);
        // Reports the notification as handled once it has been passed to show.
        return true;
    }
}
