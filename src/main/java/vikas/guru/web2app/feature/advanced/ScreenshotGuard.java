package vikas.guru.web2app.feature.advanced;

import android.view.Window;

public final class ScreenshotGuard {
    public static final ScreenshotGuard INSTANCE = new ScreenshotGuard();
    private static boolean secured;

    private ScreenshotGuard() {
    }

    public final boolean isSecured() {
        return secured;
    }

    public final void enable(Window window) {
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which blocks screenshots of this window.
        window.addFlags(8192);
        secured = true;
    }

    public final void disable(Window window) {
        window.clearFlags(8192);
        secured = false;
    }

    /**
     * secured is one static flag, not per window. Toggling another window flips based on the last
     * call.
     */
    public final boolean toggle(Window window) {
        if (secured) {
            disable(window);
        } else {
            enable(window);
        }
        return secured;
    }
}
