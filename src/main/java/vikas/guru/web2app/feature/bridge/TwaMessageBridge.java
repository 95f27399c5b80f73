/*
 * Keeps two thread-safe maps keyed by a string id. One holds callbacks waiting for a reply, and
 * deliverCallback moves to the main looper to remove and invoke them. The other holds raw
 * responses that storeResponse saves and pollResponse collects.
 */
package vikas.guru.web2app.feature.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import app.crypto.ResponseCallback;

/**
 * Holds pending callbacks and stored responses for messages exchanged
 * with the web page. Callbacks are delivered on the main thread.
 */
public final class TwaMessageBridge {
    public static final TwaMessageBridge INSTANCE = new TwaMessageBridge();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ConcurrentHashMap<String, ResponseCallback> pendingCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, String> storedResponses = new ConcurrentHashMap<>();

    private TwaMessageBridge() {
    }

    /** Holds cb until deliverCallback(id, ...) resolves it. */
    public final void register(String id, ResponseCallback cb) {
        pendingCallbacks.put(id, cb);
    }

    public final void deliverCallback(final String id, final String payload) {
        mainHandler.post(() -> resolveCallback(id, payload));
    }

    private final void resolveCallback(String id, String payload) {
        // Removing before invoking makes each callback fire at most once; an unknown or already
        // resolved id is ignored.
        ResponseCallback cb = pendingCallbacks.remove(id);
        if (cb != null) {
            cb.onResponse(payload);
        }
    }

    public final void storeResponse(String key, String value) {
        storedResponses.put(key, value);
    }

    public final String pollResponse(String key) {
        // Polling consumes the value, so a second poll, or one made before storing, returns null.
        return storedResponses.remove(key);
    }

    public final void reset() {
        pendingCallbacks.clear();
        storedResponses.clear();
    }
}
