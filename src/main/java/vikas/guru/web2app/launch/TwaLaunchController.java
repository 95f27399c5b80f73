/*
 * Launches one Trusted Web Activity for a host activity and listens on its postMessage channel.
 * launch optionally tags the URL with w2a=1, builds a callback through createMessageCallback, sets
 * the toolbar color and hands everything to TwaLauncher. Incoming JSON messages are routed to
 * TwaMessageBridge by id or by event. The messageChannelReady flag turns true when the channel
 * opens or when the page acknowledges it. destroy releases the launcher, resets the bridge and
 * drops the callback.
 */
package vikas.guru.web2app.launch;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.google.androidbrowserhelper.trusted.TwaLauncher;

import app.crypto.DeferredRunnable;

import kotlin.jvm.internal.Intrinsics;
import app.crypto.CustomTabsPackages;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import vikas.guru.web2app.config.AppConfig;
import vikas.guru.web2app.feature.bridge.TwaMessageBridge;
import vikas.guru.web2app.feature.bridge.TwaPostMessenger;

public final class TwaLaunchController {
    private final AppCompatActivity activity;
    /**
     * Once true, it stays true for this instance; destroy does not clear it.
     */
    private boolean messageChannelReady;
    private TwaLauncher launcher;
    private CustomTabsCallback twaCallback;

    public TwaLaunchController(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public static void dispatchInvokeOnComplete(Function0<Unit> callback) {
        invokeOnComplete(callback);
    }

    private final void sendReadyToServiceWorker() {
        try {
            JSONObject message = new JSONObject().put("type", "w2a_ready_native");
            // The page's end of the message channel; the messenger queues it until that channel is ready.
            TwaPostMessenger.INSTANCE.post("w2a_ready_native", message.toString());
        } catch (Exception e) {
        }
    }

    private final boolean navigatorServiceWorkerReady() {
        // Always treated as ready.
        return true;
    }

    private final CustomTabsCallback createMessageCallback() {
        String packageName = CustomTabsClient.getPackageName(activity, CustomTabsPackages.PREFERRED);
        // With no Custom Tabs provider there is no channel to listen on, so launch passes a null
        // callback to TwaLauncher.
        if (packageName == null) {
            return null;
        }

        return new CustomTabsCallback() {
            @Override
            public void onMessageChannelReady(Bundle extras) {
                // The flag is set before the ready message goes out, so isMessageChannelReady
                // already reports true while the message is being sent.
                messageChannelReady = true;
                if (navigatorServiceWorkerReady()) {
                    sendReadyToServiceWorker();
                }
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
                Intrinsics.checkNotNullParameter(message, "message");
                // Malformed JSON and errors raised by the bridge are dropped, so one bad page
                // message cannot break later message handling.
                try {
                    JSONObject json = new JSONObject(message);
                    // A message may carry id, event and type together, and each is handled
                    // independently. For example, {"id":"7","event":"login"} delivers callback 7
                    // and also stores its payload under cb_login.
                    String id = json.optString("id", "");
                    Intrinsics.checkNotNull(id);
                    if (id.length() > 0) {
                        String payload = json.optString("payload", "");
                        Intrinsics.checkNotNullExpressionValue(payload, "optString(...)");
                        TwaMessageBridge.INSTANCE.deliverCallback(id, payload);
                    }

                    String event = json.optString("event", "");
                    Intrinsics.checkNotNull(event);
                    if (event.length() > 0) {
                        String key = "cb_".concat(event);
                        String payload = json.optString("payload", "");
                        Intrinsics.checkNotNullExpressionValue(payload, "optString(...)");
                        TwaMessageBridge.INSTANCE.storeResponse(key, payload);
                    }

                    String type = json.optString("type", "");
                    if (Intrinsics.areEqual(type, "w2a_ready_ack")) {
                        messageChannelReady = true;
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    public final void launch(Uri url, Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        AppConfig appConfig = AppConfig.INSTANCE;
        // The w2a marker is added only when the JS bridge is enabled in the config.
        Uri bridgeUrl = appConfig.getJsBridge() ? stampBridge(url) : url;
        twaCallback = createMessageCallback();
        TrustedWebActivityIntentBuilder builder = new TrustedWebActivityIntentBuilder(bridgeUrl);
        try {
            // A theme color string that Color.parseColor rejects leaves the browser's default
            // toolbar color in place.
            builder.setToolbarColor(Color.parseColor(appConfig.getThemeColorPrimary()));
        } catch (Exception e) {
        }

        TwaLauncher twaLauncher = new TwaLauncher(activity);
        this.launcher = twaLauncher;
        // onComplete is wrapped in a DeferredRunnable and given to TwaLauncher as its completion
        // runnable.
        twaLauncher.launch(builder, twaCallback, null, new DeferredRunnable(onComplete, 1));
    }

    private static final void invokeOnComplete(Function0<Unit> callback) {
        callback.invoke();
    }

    private final Uri stampBridge(Uri url) {
        // An existing w2a parameter is kept whatever its value, so w2a=0 survives unchanged.
        // Otherwise w2a=1 is appended, for example a path /app becomes /app?w2a=1.
        if (url.getQueryParameter("w2a") != null) {
            return url;
        }
        Uri build = url.buildUpon().appendQueryParameter("w2a", "1").build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public final boolean isMessageChannelReady() {
        return messageChannelReady;
    }

    /**
     * Also works before launch: a null launcher is skipped, while the bridge is reset regardless.
     */
    public final void destroy() {
        TwaLauncher twaLauncher = launcher;
        if (twaLauncher != null) {
            twaLauncher.destroy();
        }
        TwaMessageBridge.INSTANCE.reset();
        twaCallback = null;
    }
}
