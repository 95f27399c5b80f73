package vikas.guru.web2app.feature.bridge;

import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;

/**
 * Marks the postMessage channel as ready and sends any queued messages.
 */
public final class PostMessageChannelCallback extends CustomTabsCallback {
    @Override
    public void onMessageChannelReady(Bundle extras) {
        // Must be set before flushing, because flush returns early while channelReady is false.
        TwaPostMessenger.channelReady = true;
        Log.d("TwaPostMessenger", "postMessage channel ready for " + TwaPostMessenger.origin);
        TwaPostMessenger.INSTANCE.flush();
    }
}
