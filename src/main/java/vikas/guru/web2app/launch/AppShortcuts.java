/*
 * Publishes the app's dynamic launcher shortcuts from a list of label and URL pairs. Each shortcut
 * reopens LauncherActivity with its URL in the shortcut_url extra. update builds up to four
 * entries and hands them to ShortcutManagerCompat in a single call, which replaces the published
 * set as a whole.
 */
package vikas.guru.web2app.launch;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import app.crypto.ShortcutItem;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import vikas.guru.web2app.R;

public final class AppShortcuts {
    public static final AppShortcuts INSTANCE = new AppShortcuts();

    private AppShortcuts() {
    }

    public final void update(Context context, List<ShortcutItem> items) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(items, "items");
        try {
            // Only the first four items are used; any items past that are dropped without notice.
            List<ShortcutItem> limited = CollectionsKt.take(items, 4);
            ArrayList<ShortcutInfoCompat> shortcuts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(limited, 10));
            int i = 0;
            for (Object o : limited) {
                int i2 = i + 1;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                ShortcutItem item = (ShortcutItem) o;
                String label = item.label;
                String url = item.url;
                Intent startIntent = new Intent(context, LauncherActivity.class);
                startIntent.setAction("android.intent.action.VIEW");
                startIntent.putExtra("shortcut_url", url);
                // NEW_TASK plus CLEAR_TASK starts the launcher in a task cleared of any earlier
                // activities, so each tap runs the launch flow from the start.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Ids come from the item's position, w2a_0 to w2a_3. A later, shorter list reuses
                // the same ids, and the replacement call drops the ids it no longer contains.
                String shortcutId = "w2a_".concat(String.valueOf(i));
                ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(context, shortcutId);
                // Short labels are cut to 18 characters. For example, a 25-character label keeps
                // its first 18, while the long label keeps the full text.
                String maxLabel = label.length() > 18 ? label.substring(0, 18) : label;
                Intrinsics.checkNotNullExpressionValue(maxLabel, "substring(...)");
                shortcutBuilder.setShortLabel(maxLabel);
                shortcutBuilder.setLongLabel(label);
                int notifyIcon = R.drawable.ic_stat_notify;
                shortcutBuilder.setIcon(IconCompat.createWithResource(context, notifyIcon));
                shortcutBuilder.setIntents(new Intent[]{startIntent});
                // build() refuses an empty short label or a missing intent with IllegalArgumentException.
                shortcuts.add(shortcutBuilder.build());
                i = i2;
            }
            // Publishing happens only after every entry has been built, so an exception anywhere
            // in the loop leaves the previously published shortcuts unchanged.
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
        } catch (Exception e) {
        }
    }
}
