package app.crypto;

import android.content.pm.ShortcutManager;

/**
 * From Android O the launcher draws the badge from the app's active notifications itself; no
 * count can be set. Republishing the dynamic shortcuts makes the launcher refresh the app's entry.
 */
public final class ShortcutBadgeHelper {
    private ShortcutBadgeHelper() {
    }

    public static void apply(ShortcutManager shortcutManager) {
        shortcutManager.updateShortcuts(shortcutManager.getDynamicShortcuts());
    }
}
