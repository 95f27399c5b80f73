/*
 * Exposes native Android features to a web page in a WebView. Each JS-callable method moves onto
 * the UI thread through ui(). It reports its outcome back through callback(), which escapes the
 * message and runs window.Web2AppCallback(feature, message) in the page. Location and notification
 * calls request a missing permission and return early, so the page must call them again once
 * access is granted. Notification, download and payment calls first pass licensed(). Haptics and
 * shortcuts are gated by AppConfig flags, and confetti uses a native flag plus a page-side flag so
 * that two runs never overlap.
 */
package vikas.guru.web2app.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.crypto.LicenseState
import app.crypto.ShortcutItem
import org.json.JSONArray
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig
import vikas.guru.web2app.feature.push.NotificationBuilder
import vikas.guru.web2app.launch.AppShortcuts.INSTANCE as AppShortcuts
import java.util.Locale

/**
 * Native capabilities exposed to the web page through a JavaScript interface.
 *
 * JS API (excerpt):
 *   isApp()                  -> "true"
 *   deviceInfo()             -> {"model":..,"os":..,"package":..}
 *   location()               -> one-shot fix; result arrives later via
 *                               window.Web2AppCallback('location', 'lat, lng')
 *   notify(title, body)      -> local notification (asks for permission first if needed)
 *   vibrate(ms)              -> vibrate for N ms
 *   share(text)              -> system share sheet
 *   download(url)            -> hands the URL to DownloadHandler
 *   celebrate()              -> fire confetti
 *
 * All @JavascriptInterface methods run on a background thread, so UI work is
 * always posted to the UI thread.
 */
class WebAppBridge(
    private val activity: Activity,
    private val webView: WebView
) {

    /**
     * Lets the page detect that it runs inside this wrapper; the value is the text "true" rather
     * than a boolean.
     */
    @JavascriptInterface
    fun isApp(): String = "true"

    /**
     * Builds the JSON object text by concatenation, and the os field prefixes the release string
     * with "Android ", so the page receives a string that it parses itself.
     */
    @JavascriptInterface
    fun deviceInfo(): String = "{" +
        "\"model\":\"${Build.MODEL}\","  +
        "\"os\":\"Android ${Build.VERSION.RELEASE}\"," +
        "\"package\":\"${activity.packageName}\"" +
        "}"

    // Request one fresh fix and send it back to JS. No FusedLocation (no
    // Play Services) — platform LocationManager only.
    @SuppressLint("MissingPermission")
    @JavascriptInterface
    fun location() {
        // The permission check and request run on the UI thread because requestPermissions needs
        // the activity; the result always reaches the page asynchronously through callback rather
        // than as a return value.
        ui {
            try {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    // No fix is attempted after requesting; the page gets a prompt message and
                    // must call location() again once the user has granted access.
                    ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION), 78)
                    callback("location", "permission requested — tap again")
                    return@ui
                }
                val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // On API 31+ one fresh network fix is requested, with an executor that runs the
                // consumer on the UI thread. Locale.US keeps the decimal separator a dot, e.g.
                // 12.34567, 76.5 -> "12.346, 76.500", and a null location maps to "no fix yet".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Fetches exactly one fresh fix, then stops — no
                    // LocationManager resource is held.
                    lm.getCurrentLocation(LocationManager.NETWORK_PROVIDER, null,
                        { r -> activity.runOnUiThread(r) }) { loc ->
                        callback("location", if (loc != null) String.format(Locale.US, "%.3f, %.3f", loc.latitude, loc.longitude) else "no fix yet")
                    }
                } else {
                    // Older releases get only a cached fix: the network provider first, falling
                    // back to GPS, and null from both yields "no fix yet".
                    val last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        ?: lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    callback("location", if (last != null) String.format(Locale.US, "%.3f, %.3f", last.latitude, last.longitude) else "no fix yet")
                }
            } catch (e: Exception) { callback("location", "error") }
        }
    }

    /**
     * Two-argument form for pages that need no tap target or image; the empty url and imageUrl
     * become null in the four-argument overload.
     */
    @JavascriptInterface
    fun notify(title: String, body: String) = notify(title, body, "", "")

    @JavascriptInterface
    fun vibrate(duration: Int) {
        ui {
            try {
                // Same vibrator lookup as haptic(): the VibratorManager's default vibrator on API
                // 31+, the deprecated vibrator service otherwise.
                val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
                else @Suppress("DEPRECATION") (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                // duration is used directly as milliseconds; API 26+ plays it as a one-shot effect
                // at default amplitude.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(duration.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
                else @Suppress("DEPRECATION") vibrator.vibrate(duration.toLong())
                callback("vibrate", "ok")
            } catch (_: Exception) { callback("vibrate", "error") }
        }
    }

    @JavascriptInterface
    fun notify(title: String, body: String, url: String, imageUrl: String) {
        ui {
            // Licensing is checked before permission, so an unlicensed app never prompts for
            // notification access.
            if (!licensed()) { callback("push", "unlicensed"); return@ui }
            try {
                // The runtime notification permission exists only from API 33; below that the
                // notification is shown directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 77)
                    Toast.makeText(activity, "Allow notifications, then tap again", Toast.LENGTH_LONG).show()
                    callback("push", "needs permission"); return@ui
                }
                NotificationBuilder.show(activity, title, body,
                    url.takeIf { it.isNotBlank() }, imageUrl.takeIf { it.isNotBlank() }, "webview_js")
                callback("push", "delivered")
            } catch (_: Exception) { callback("push", "error") }
        }
    }

    @JavascriptInterface
    fun share(text: String) {
        ui {
            try {
                // Wraps an ACTION_SEND plain-text intent in a chooser titled "Share".
                activity.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share"))
            } catch (e: Exception) {}
            callback("share", "shared")
        }
    }

    @JavascriptInterface
    fun download(url: String) {
        ui {
            if (!licensed()) { callback("download", "unlicensed"); return@ui }
            try {
                // Hands only the URL to DownloadHandler's entry point, with null and 0 in the
                // remaining arguments.
                DownloadHandler(activity).onDownloadStart(url, null, null, null, 0)
                callback("download", "started")
            } catch (_: Exception) { callback("download", "error") }
        }
    }

    @JavascriptInterface
    fun setThemeColor(hex: String) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; an unparseable string
        // throws and is swallowed, leaving the current status bar color, and no callback is sent.
        ui { try { activity.window.statusBarColor = Color.parseColor(hex) } catch (_: Exception) {} }
    }

    @JavascriptInterface
    fun toast(message: String) {
        ui { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }

    @JavascriptInterface
    fun haptic(type: String) {
        ui {
            // When AppConfig.haptics is off, the call does nothing and sends no callback.
            if (!AppConfig.haptics) return@ui
            try {
                val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
                else @Suppress("DEPRECATION") (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The type is matched case-insensitively, and unknown types fall to the
                    // lightest tick. Waveform arrays alternate off and on milliseconds starting
                    // with a 0 ms delay, and -1 means no repeat, so "error" gives three 50 ms
                    // pulses and "warning" two 40 ms pulses 60 ms apart.
                    val effect: VibrationEffect = when (type.lowercase(Locale.ROOT)) {
                        "success" -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)
                        "medium" -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                        "error" -> VibrationEffect.createWaveform(longArrayOf(0, 50, 50, 50, 50, 50), -1)
                        "heavy" -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
                        "warning" -> VibrationEffect.createWaveform(longArrayOf(0, 40, 60, 40), -1)
                        else -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                    }
                    vibrator.vibrate(effect)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Pre-API 29: only one-shot/waveform. Emulate pattern types.
                    val ms = when (type.lowercase(Locale.ROOT)) {
                        "success" -> 30L; "error" -> 30L; "warning" -> 30L
                        "heavy" -> 40L; "medium" -> 20L; else -> 10L
                    }
                    vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    // Below API 26 every type vibrates for the same 15 ms.
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(15)
                }
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun socialLogin(provider: String) {
        ui {
            // Unrecognised provider names fall back to the first URL; the callback echoes the
            // provider string as passed, not the lowercased one.
            val url = when (provider.lowercase(Locale.ROOT)) {
                "google"   -> "https://accounts.google.com/"
                "facebook" -> "https://www.facebook.com/login"
                "github"   -> "https://github.com/login"
                else       -> "https://accounts.google.com/"
            }
            try {
                // The Custom Tab opens outside the WebView, and nothing from that tab is passed
                // back to the page, only the "opened" message.
                CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                callback("login", "opened $provider")
            } catch (_: Exception) { callback("login", "error") }
        }
    }

    @JavascriptInterface
    fun pay(url: String) {
        ui {
            if (!licensed()) { callback("pay", "unlicensed"); return@ui }
            try {
                // The page-supplied URL is opened as given after the license gate; the callback
                // reports only that the tab opened, not any payment outcome.
                CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                callback("pay", "secure checkout opened")
            } catch (_: Exception) { callback("pay", "error") }
        }
    }

    @JavascriptInterface
    fun setShortcuts(json: String) {
        ui {
            // Does nothing when AppConfig.autoShortcuts is off.
            if (!AppConfig.autoShortcuts) return@ui
            try {
                val arr = JSONArray(json)
                val items = mutableListOf<ShortcutItem>()
                var i = 0
                // The limit counts accepted items, not array entries: for [valid, missing url,
                // valid, valid, valid] the loop reads five entries and keeps four. Non-object
                // entries, and labels or URLs that are blank after trimming, are skipped.
                // Malformed JSON throws and is ignored, and an array yielding no items leaves the
                // existing shortcuts untouched.
                while (i < arr.length() && items.size < 4) {
                    val entry = arr.optJSONObject(i)
                    val label = entry?.optString("label")?.trim().orEmpty()
                    val url = entry?.optString("url")?.trim().orEmpty()
                    if (label.isNotEmpty() && url.isNotEmpty()) items.add(ShortcutItem(label, url))
                    i++
                }
                if (items.isNotEmpty()) AppShortcuts.update(activity, items)
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun celebrate() { ui { startCelebration() } }

    /**
     * Every bridge method funnels through here because JavascriptInterface calls arrive on a
     * WebView background thread.
     */
    private fun ui(block: () -> Unit) { activity.runOnUiThread(block) }

    /**
     * Passes when license checking is disabled; otherwise it needs both a valid state and a
     * non-blank key.
     */
    private fun licensed(): Boolean =
        !AppConfig.licenseCheck || (LicenseState.valid && LicenseState.key.isNotBlank())

    private fun callback(feature: String, message: String) {
        // Backslashes are escaped before single quotes so the message cannot close the
        // single-quoted JS literal, e.g. it's -> it\'s. Escaping the quotes first would double the
        // backslash just added. The feature name is inserted unescaped, and every call here passes
        // a fixed literal.
        val safe = message.replace("\\", "\\\\").replace("'", "\\'")
        // The guard on window.Web2AppCallback turns the call into a no-op for pages that never
        // define it.
        webView.post {
            webView.evaluateJavascript(
                "if(window.Web2AppCallback)window.Web2AppCallback('$feature','$safe')", null
            )
        }
    }

    /**
     * Touched only on the UI thread: startCelebration runs inside ui(), and the reset runs through
     * postDelayed.
     */
    private var confettiActive = false
    private fun startCelebration() {
        if (confettiActive) return
        confettiActive = true
        // haptic() posts its own UI block, so the vibration runs after this method returns and
        // still honours AppConfig.haptics.
        haptic("success")
        // ~70 CSS confetti pieces, each removed after 1.8 s.
        val js = "(function(){if(window.__w2aConfettiActive)return;window.__w2aConfettiActive=true;" +
            "var c=['#FF4655','#FFD166','#06D6A0','#118AB2','#ffffff'];var els=[];" +
            "for(var i=0;i<70;i++){(function(k){var d=document.createElement('div');" +
            "d.style.cssText='position:fixed;z-index:99999;top:-12px;left:'+(Math.random()*100)+'vw;width:9px;height:9px;background:'+c[k%5]+';border-radius:2px;pointer-events:none;transition:transform 1.7s ease-in,opacity 1.7s';" +
            "document.body.appendChild(d);els.push(d);" +
            "requestAnimationFrame(function(){d.style.transform='translateY('+(100+Math.random()*25)+'vh) rotate('+(Math.random()*720)+'deg)';d.style.opacity='0';});" +
            "setTimeout(function(){if(d.parentNode)d.remove();},1800);})(i);}" +
            "setTimeout(function(){window.__w2aConfettiActive=false;},2000);})();"
        webView.post { webView.evaluateJavascript(js, null) }
        // The native flag clears 2.5 s after the start, later than the page flag at 2 s and the
        // last piece removal at 1.8 s, so a repeat call is blocked until the page-side run has
        // finished.
        webView.postDelayed({ confettiActive = false }, 2500)
    }
}
