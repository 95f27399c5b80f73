/*
 * Binds to the Custom Tabs package chosen by CustomTabsClient.getPackageName.
 * PostMessageConnection then opens a session and asks for a postMessage channel for the page
 * origin, and PostMessageChannelCallback marks the channel ready and flushes. connected, session,
 * origin and channelReady are static fields written by those two classes. Messages posted before
 * the channel exists wait in the queue until a later post or the ready callback flushes them.
 */
package vikas.guru.web2app.feature.bridge;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.collections.EmptyList;

import org.json.JSONObject;

/**
 * Sends messages to the page inside the Custom Tab over the postMessage
 * channel of a [CustomTabsSession]. Messages are queued as JSON objects
 * ({"__w2a": true, "event": ..., "payload": ...}) and flushed once the
 * channel is ready.
 */
public final class TwaPostMessenger {
    public static final TwaPostMessenger INSTANCE = new TwaPostMessenger();
    private static final String TAG = "TwaPostMessenger";
    /**
     * The connection callbacks write these flags while post and flush may read them from other
     * threads, so volatile makes each write visible.
     */
    static volatile boolean channelReady;
    static volatile boolean connected;
    static Uri origin;
    static CustomTabsSession session;
    private static final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    private TwaPostMessenger() {
    }

    public final void connect(Context context, String originUrl) {
        // Once bound, a repeat call only asks for the channel again, and the originUrl passed in
        // is not used.
        if (connected) {
            requestChannel();
            return;
        }
        Context appCtx = context.getApplicationContext();
        Uri o = toOrigin(originUrl);
        if (o == null) {
            return;
        }
        origin = o;
        String pkg = CustomTabsClient.getPackageName(appCtx, EmptyList.INSTANCE);
        if (pkg == null) {
            return;
        }
        PostMessageConnection conn = new PostMessageConnection();
        // This records only whether binding started; the session is set later, in
        // PostMessageConnection.
        connected = CustomTabsClient.bindCustomTabsService(appCtx, pkg, conn);
    }

    final void requestChannel() {
        CustomTabsSession s = session;
        // A session and origin are required, and the request is skipped once the channel is ready,
        // so repeated calls send it at most until readiness.
        if (s == null || origin == null || channelReady) {
            return;
        }
        try {
            boolean ok = s.requestPostMessageChannel(origin);
            Log.d(TAG, "requestPostMessageChannel(" + origin + ") -> " + ok);
        } catch (Exception e) {
            Log.w(TAG, "requestPostMessageChannel failed: " + e.getMessage());
        }
    }

    private final Uri toOrigin(String url) {
        try {
            Uri u = Uri.parse(url);
            if (u.getScheme() == null || u.getHost() == null) {
                return null;
            }
            return Uri.parse(u.getScheme() + "://" + u.getHost() + (u.getPort() != -1 ? ":" + u.getPort() : ""));
        } catch (Exception e) {
            return null;
        }
    }

    public final void post(String event, String payload) {
        try {
            // The message is queued before any readiness check, so nothing posted while the
            // channel is down is dropped.
            queue.add(new JSONObject().put("__w2a", true).put("event", event).put("payload", payload).toString());
            flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends in FIFO order. A message leaves the queue only when postMessage returns
     * CustomTabsService.RESULT_SUCCESS. Otherwise it stays at the head and flushing stops, so
     * later messages never overtake it.
     */
    final void flush() {
        CustomTabsSession s = session;
        if (s == null || !channelReady) {
            return;
        }
        while (true) {
            String msg = queue.peek();
            if (msg != null) {
                // -1 is kept as the result when postMessage throws, so the message stays at the
                // head of the queue.
                int ret = -1;
                try {
                    ret = s.postMessage(msg, null);
                } catch (Exception e) {
                }
                if (ret == CustomTabsService.RESULT_SUCCESS) {
                    queue.poll();
                } else {
                    Log.w(TAG, "postMessage failed (" + ret + "), will retry");
                    return;
                }
            } else {
                return;
            }
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
