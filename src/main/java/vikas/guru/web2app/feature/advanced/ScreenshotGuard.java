/*
 * Singleton that sets or clears the screenshot-blocking flag on a window and records the last
 * action in one static field. The field follows calls rather than a particular window, so toggle
 * chooses its action from the most recent enable or disable.
 */
package vikas.guru.web2app.feature.advanced;

import android.view.Window;
import android.view.WindowManager;

public final class ScreenshotGuard {
    public static final ScreenshotGuard INSTANCE = new ScreenshotGuard();
    private static boolean secured;

    private ScreenshotGuard() {
    }

    public final boolean isSecured() {
        return secured;
    }

    public final void enable(Window window) {
        // FLAG_SECURE blocks screenshots of this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        secured = true;
    }

    public final void disable(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        secured = false;
    }

    public final boolean toggle(Window window) {
        if (secured) {
            disable(window);
        } else {
            enable(window);
        }
        return secured;
    }
}
