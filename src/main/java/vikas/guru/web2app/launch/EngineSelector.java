/*
 * Decides whether the app can launch as a Trusted Web Activity. ensureTwaProvider logs warnings
 * for config options that the TWA-only runtime ignores, then defers to hasTwaProvider, which
 * reports whether a Custom Tabs provider is installed.
 */
package vikas.guru.web2app.launch;

import android.content.Context;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import app.crypto.CustomTabsPackages;

import vikas.guru.web2app.config.AppConfig;

public final class EngineSelector {
    public static final EngineSelector INSTANCE = new EngineSelector();
    private static final String TAG = "EngineSelector";

    private EngineSelector() {
    }

    public final boolean ensureTwaProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppConfig appConfig = AppConfig.INSTANCE;
        // Lowercased with Locale.ROOT so that a value such as WebView still matches on any device
        // locale. A match only writes a log line and never changes the result.
        String engineMode = appConfig.getEngineMode().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(engineMode, "toLowerCase(...)");
        if (engineMode.equals("webview")) {
            Log.w(TAG, "engineMode=webview ignored: Web2App Ultimate runs as TWA-only.");
        }
        if (appConfig.getAdmob()) {
            Log.w(TAG, "enableAdmob=true but product runtime is TWA-only. Use web ads on the site.");
        }
        return hasTwaProvider(context);
    }

    public final boolean hasTwaProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns true when CustomTabsClient, consulting the CustomTabsPackages.PREFERRED list,
        // finds a package that offers the Custom Tabs service.
        return CustomTabsClient.getPackageName(context, CustomTabsPackages.PREFERRED) != null;
    }
}
