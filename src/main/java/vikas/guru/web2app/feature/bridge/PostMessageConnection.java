package vikas.guru.web2app.feature.bridge;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Opens a session once the Custom Tabs service is bound and requests the
 * postMessage channel; clears the session state on disconnect.
 */
public final class PostMessageConnection extends CustomTabsServiceConnection {
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        try {
            // warmup is optional. Its failure must not prevent creating the session.
            client.warmup(0);
        } catch (Exception e) {
        }
        CustomTabsCallback callback = new PostMessageChannelCallback();
        TwaPostMessenger twaPostMessenger = TwaPostMessenger.INSTANCE;
        // Stored before requestChannel, which returns early while session is null.
        TwaPostMessenger.session = client.newSession(callback);
        twaPostMessenger.requestChannel();
    }

    /**
     * Clears all state, so a later connect binds again instead of only re-requesting the channel.
     * Queued messages are kept for the next session.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        TwaPostMessenger.channelReady = false;
        TwaPostMessenger.session = null;
        TwaPostMessenger.connected = false;
    }
}
