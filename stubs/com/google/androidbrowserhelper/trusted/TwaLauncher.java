// Stands in for androidbrowserhelper's TwaLauncher as of 2.1+ (the launch that takes a CustomTabsCallback); only 2.0.0
// is served, which lacks it. It picks the provider, binds its Custom Tabs service, opens the
// session with the page-message callback, stores the browser's token and launches the TWA; else falls back to a tab.
package com.google.androidbrowserhelper.trusted;

import android.content.ComponentName;
import android.content.Context;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.google.androidbrowserhelper.trusted.splashscreens.SplashScreenStrategy;

public class TwaLauncher {
    private final Context mContext;
    private final SharedPreferencesTokenStore mTokenStore;
    private CustomTabsServiceConnection mConnection;

    public TwaLauncher(Context context) {
        mContext = context;
        mTokenStore = new SharedPreferencesTokenStore(context);
    }

    /** The app passes no splash screen strategy; none is applied. completion runs once the launch intent is sent. */
    public void launch(TrustedWebActivityIntentBuilder builder, CustomTabsCallback callback,
            SplashScreenStrategy splashScreenStrategy, Runnable completion) {
        TwaProviderPicker.Action action = TwaProviderPicker.pickProvider(mContext.getPackageManager());
        if (action.launchMode != TwaProviderPicker.LaunchMode.TRUSTED_WEB_ACTIVITY) {
            launchFallback(builder, action, completion);
            return;
        }
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                CustomTabsSession session = client.newSession(callback);
                if (session == null) {
                    launchFallback(builder, action, completion);
                    return;
                }
                mTokenStore.setVerifiedProvider(action.provider, mContext.getPackageManager());
                builder.build(session).launchTrustedWebActivity(mContext);
                completion.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(mContext, action.provider, mConnection)) {
            mConnection = null;
            launchFallback(builder, action, completion);
        }
    }

    /** A Custom Tab in the provider that supports one, else the URL in whatever browser opens it. */
    private void launchFallback(TrustedWebActivityIntentBuilder builder, TwaProviderPicker.Action action, Runnable completion) {
        CustomTabsIntent intent = builder.buildCustomTabsIntent();
        if (action.launchMode == TwaProviderPicker.LaunchMode.CUSTOM_TAB) intent.intent.setPackage(action.provider);
        intent.launchUrl(mContext, builder.getUri());
        completion.run();
    }

    public void destroy() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }
}
