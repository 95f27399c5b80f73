package vikas.guru.web2app.feature.advanced

import android.graphics.Bitmap
import android.graphics.Color
import android.view.Window
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import kotlin.concurrent.thread

/**
 * Reads a website's theme color from its <meta> tags via HTTP fetch and
 * applies colors to the status bar and navigation bar.
 */
object DynamicThemer {

    /* ── Apply color to window ─────────────────────────────────── */

    /**
     * Applies a CSS-format hex color string (e.g. "#1a1a2e") to the
     * status bar and navigation bar.
     *
     * The status bar color gets 85% of the color's alpha.
     */
    fun applyColor(window: Window, colorHex: String) {
        try {
            // parseColor accepts "#RRGGBB", "#AARRGGBB" and color names, and throws on anything
            // else (such as the three-digit "#fff"). The catch then leaves both bars unchanged.
            val color = Color.parseColor(colorHex)
            // An opaque color (alpha 255) gets alpha 216 here, since 255 * 0.85 = 216.75 is
            // truncated.
            window.statusBarColor = adjustAlpha(color, 0.85f)
            window.navigationBarColor = color
        } catch (_: Exception) {
            // Invalid color string — ignore
        }
    }

    /**
     * Converts a color int to a CSS hex string like "#1A1A2E".
     */
    fun colorToHex(color: Int): String {
        // Masking with 0xFFFFFF drops the alpha byte so the result always has exactly six digits,
        // e.g. 0xFF1A1A2E becomes "#1A1A2E".
        return "#%06X".format(0xFFFFFF and color)
    }

    /**
     * Returns the average color of a [Bitmap], sampled from a 64x64
     * scaled copy.
     */
    fun extractDominantColor(bitmap: Bitmap): Int {
        // 64 * 64 gives 4096 samples. Each channel sum is at most 4096 * 255 = 1,044,480, well
        // inside Int.
        val scaled = Bitmap.createScaledBitmap(bitmap, 64, 64, true)
        var count = 0
        var r = 0; var g = 0; var b = 0
        for (x in 0..63) {
            for (y in 0..63) {
                val pixel = scaled.getPixel(x, y)
                r += Color.red(pixel)
                g += Color.green(pixel)
                b += Color.blue(pixel)
                count++
            }
        }
        // The scaled copy can be the caller's bitmap itself when no scaling was needed
        if (scaled !== bitmap) scaled.recycle()
        if (count == 0) return Color.BLACK
        // Integer division truncates each average toward zero.
        return Color.rgb(r / count, g / count, b / count)
    }

    /* ── Extract theme color from a web page ───────────────────── */

    /**
     * Fetches the page at [url] on a background thread and passes the color
     * from its theme-color (or msapplication-TileColor) meta tag to
     * [callback], or null if none is found or the fetch fails.
     * The callback runs on the background thread.
     */
    fun extractThemeColorFromUrl(url: String, callback: (String?) -> Unit) {
        thread {
            try {
                val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000
                    readTimeout = 8000
                    setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; Web2AppUltimate/1.0)")
                }
                // The whole body is read into memory. An HTTP error status makes inputStream
                // throw, which ends in callback(null).
                val html = connection.inputStream.bufferedReader().use { it.readText() }
                val color = parseThemeColorFromHtml(html)
                // This runs on the worker thread, so any Window change made by the callback must
                // be posted to the main thread.
                callback(color)
            } catch (_: Exception) {
                callback(null)
            }
        }.name = "theme-color-extractor"
    }

    /* ── Private helpers ───────────────────────────────────────── */

    private fun adjustAlpha(color: Int, factor: Float): Int {
        val a = (Color.alpha(color) * factor).toInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Extracts the color from <meta name="theme-color" content="#RRGGBB">,
     * the same tag in reversed attribute order, or
     * <meta name="msapplication-TileColor" content="..."> in raw HTML.
     */
    private fun parseThemeColorFromHtml(html: String): String? {
        // Matches <meta name="theme-color" content="...">, <meta content="..." name="theme-color">
        // and <meta name="msapplication-TileColor" content="...">
        val patterns = listOf(
            """<meta\s+name=["']theme-color["']\s+content=["'](#[0-9a-fA-F]{3,8})["']""",
            """<meta\s+content=["'](#[0-9a-fA-F]{3,8})["']\s+name=["']theme-color["']""",
            """<meta\s+name=["']msapplication-TileColor["']\s+content=["'](#[0-9a-fA-F]{3,8})["']"""
        )
        // List order sets priority: the first pattern with any match wins, so theme-color always
        // beats msapplication-TileColor.
        for (pattern in patterns) {
            val m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(html)
            // Group 1 includes the leading '#'. Only the first occurrence in the page is returned.
            if (m.find()) return m.group(1)
        }
        return null
    }
}
