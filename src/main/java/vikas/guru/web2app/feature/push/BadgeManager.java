/*
 * Reads the unread count once and passes that number to every badge mechanism. The badge changes
 * only when update runs, so it lags NotificationHistory until the next call.
 */
package vikas.guru.web2app.feature.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.crypto.ShortcutBadgeHelper;

import vikas.guru.web2app.config.AppConfig;
import vikas.guru.web2app.launch.LauncherActivity;

/**
 * Updates the launcher badge with the unread notification count.
 *
 * Gated by `AppConfig.notifBadge`. Sends the legacy badge broadcast, calls the
 * Samsung badge provider and, on Android O+, applies the badge through
 * [app.crypto.ShortcutBadgeHelper]. Each attempt ignores its own failure.
 */
public final class BadgeManager {
    public static final BadgeManager INSTANCE = new BadgeManager();

    private BadgeManager() {
    }

    public final void update(Context context) {
        AppConfig appConfig = AppConfig.INSTANCE;
        if (appConfig.getNotifBadge()) {
            int count = NotificationHistory.INSTANCE.getUnreadCount(context);
            try {
                // The broadcast carries the count with the package name and the LauncherActivity
                // class name, which identify the icon.
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", LauncherActivity.class.getName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("app_badge_count", count);
                // Calls the provider method setAppBadgeCount with the count under app_badge_count
                // in a Bundle; where no such provider exists the call fails and is ignored.
                context.getContentResolver().call(Uri.parse("content://com.sec.badge/apps"), "setAppBadgeCount", null, bundle);
            } catch (Exception e2) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // getSystemService can return null, hence the check before the helper runs.
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    if (shortcutManager != null) {
                        ShortcutBadgeHelper.apply(shortcutManager);
                    }
                } catch (Exception e3) {
                }
            }
        }
    }
}
