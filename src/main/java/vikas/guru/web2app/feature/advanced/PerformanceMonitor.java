/*
 * Singleton that keeps page-load time, frame rate and heap figures in static fields and reports
 * them as one JSON string from getStats. startPageLoad and endPageLoad bracket a load.
 * startFpsTracking must run before onFrameRendered counts anything, and onFrameRendered recomputes
 * fps about once per second.
 */
package vikas.guru.web2app.feature.advanced;

import java.util.Locale;

public final class PerformanceMonitor {
    public static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    private static float fps;
    private static int frameCount;
    private static boolean isMonitoring;
    private static long lastFrameTime;
    private static long pageLoadEnd;
    private static long pageLoadStart;

    private PerformanceMonitor() {
    }

    public final void startPageLoad() {
        pageLoadStart = System.currentTimeMillis();
    }

    public final void endPageLoad() {
        pageLoadEnd = System.currentTimeMillis();
    }

    public final long getPageLoadTime() {
        // Until endPageLoad has run, the end time is 0 and the result is 0.
        return pageLoadEnd > 0 ? pageLoadEnd - pageLoadStart : 0L;
    }

    public final void startFpsTracking() {
        isMonitoring = true;
        frameCount = 0;
        lastFrameTime = System.currentTimeMillis();
    }

    public final void onFrameRendered() {
        if (isMonitoring) {
            frameCount++;
            long now = System.currentTimeMillis();
            long elapsed = now - lastFrameTime;
            // Example: 62 frames over 1030 ms gives 62*1000/1030 ≈ 60.2 fps, and the next window
            // starts from now.
            if (elapsed >= 1000) {
                fps = (frameCount * 1000.0f) / elapsed;
                frameCount = 0;
                lastFrameTime = now;
            }
        }
    }

    public final String getStats() {
        Runtime rt = Runtime.getRuntime();
        // Bytes are divided by 1048576 to give whole mebibytes, rounded down.
        long usedMB = (rt.totalMemory() - rt.freeMemory()) / 1048576;
        long maxMB = rt.maxMemory() / 1048576;
        return "{\"loadTime\":" + getPageLoadTime() + ",\"fps\":" + String.format(Locale.ROOT, "%.1f", fps) + ",\"memoryUsed\":" + usedMB + ",\"memoryMax\":" + maxMB + ",\"heapPct\":" + String.format(Locale.ROOT, "%.0f", (100.0f * usedMB) / maxMB) + "}";
    }

    public final void stopFpsTracking() {
        isMonitoring = false;
        fps = 0.0f;
    }

    /**
     * isMonitoring is left unchanged, so tracking that is running keeps counting.
     */
    public final void reset() {
        pageLoadStart = 0L;
        pageLoadEnd = 0L;
        fps = 0.0f;
        frameCount = 0;
    }
}
