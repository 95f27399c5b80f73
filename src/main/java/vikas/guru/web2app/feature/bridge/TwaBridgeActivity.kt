package vikas.guru.web2app.feature.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.util.Locale

import app.crypto.LicenseState
import app.crypto.ShortcutItem
import app.crypto.VibrationEffects
import app.crypto.VibrationPatterns

import org.json.JSONArray

import vikas.guru.web2app.R
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig
import vikas.guru.web2app.feature.advanced.DynamicThemer
import vikas.guru.web2app.feature.advanced.PerformanceMonitor.INSTANCE as PerformanceMonitor
import vikas.guru.web2app.feature.advanced.PipHelper
import vikas.guru.web2app.feature.advanced.ScreenshotGuard.INSTANCE as ScreenshotGuard
import vikas.guru.web2app.feature.push.NotificationBuilder
import vikas.guru.web2app.feature.scanner.QrScannerActivity
import vikas.guru.web2app.feature.sync.BackgroundSyncWorker
import vikas.guru.web2app.launch.AppShortcuts.INSTANCE as AppShortcuts
import vikas.guru.web2app.launch.LauncherActivity
import vikas.guru.web2app.feature.bridge.TwaMessageBridge.INSTANCE as TwaMessageBridge
import vikas.guru.web2app.feature.bridge.TwaPostMessenger.INSTANCE as TwaPostMessenger

/**
 * A minimal Activity that handles native-capability requests arriving as
 * `web2app://` deep-links. It runs the action and finishes (no animations),
 * unless it has to wait for a permission dialog or a location fix.
 */
class TwaBridgeActivity : Activity() {

    /**
     * The cb id of the current location request. It is kept because onRequestPermissionsResult
     * gets no URI and must answer the same page callback. Empty means the page asked for no
     * callback, so only the TwaPostMessenger events are sent.
     */
    private var pendingLocationCb = ""
    /**
     * Set only while the location permission dialog is open. onCreate checks it after handle
     * returns, so the activity is not closed before the result arrives.
     */
    private var awaitingPermission = false
    /**
     * Set by deliverLocation before any branch runs. When a cached fix makes reportLocation finish
     * synchronously inside handle, this flag also stops onCreate from calling finish a second
     * time.
     */
    private var awaitingLocation = false
    /**
     * The listener and the timeout can both fire for one request. Whichever sets this first
     * reports, and the other does nothing.
     */
    private var locationDelivered = false

    /**
     * Only URIs with the web2app scheme are dispatched. A missing intent, missing data or any
     * other scheme leaves both awaiting flags false, so the activity finishes straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0) // no enter animation — keep it invisible
        val data = intent?.data
        // Branches that return early because a required parameter is missing still fall through to
        // the finish check below.
        if (data != null && data.scheme == "web2app") handle(data)
        // If we're just waiting on the permission dialog, stay alive until it resolves.
        // If we're waiting on a location fix, reportLocation() or the timeout finishes.
        if (!awaitingPermission && !awaitingLocation) finish()
    }

    // The location permission result just arrived → deliver the location or report the denial.
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(reqCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the PERM_LOCATION request is handled here. Any other request code skips to
        // finish().
        super.onRequestPermissionsResult(reqCode, permissions, grantResults)
        if (reqCode == PERM_LOCATION) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, which arrives when the dialog is interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // deliverLocation sets awaitingLocation and takes ownership of finishing, which is
                // why this path returns instead of falling through.
                deliverLocation(pendingLocationCb)
                return  // finish() fires from reportLocation() or the timeout
            }
            toast("Location permission denied. Enable it in app settings to use this feature.")
            // A denial sends both an event the page can always listen for and, if a cb was given,
            // the "denied" callback result.
            TwaPostMessenger.post("location_error", "permission denied")
            if (pendingLocationCb.isNotEmpty()) TwaMessageBridge.deliverCallback(pendingLocationCb, "denied")
        }
        finish()
    }

    /**
     * Every exit goes through here, including the location listener, the timeout and the error
     * paths, so the exit animation is suppressed on all of them.
     */
    override fun finish() {
        super.finish()
        @Suppress("DEPRECATION") overridePendingTransition(0, 0)
    }

    /**
     * The host is matched case-insensitively, and an unknown or missing host does nothing.
     * Branches that need a parameter use `?: return` and skip the action silently when it is
     * absent.
     */
    private fun handle(uri: Uri) {
        // A result for the page's cb id goes back to the page as the event named by that id.
        uri.getQueryParameter("cb")?.takeIf { it.isNotEmpty() }?.let { id -> TwaMessageBridge.register(id) { TwaPostMessenger.post(id, it) } }
        when (uri.host?.lowercase()) {
            "haptic" -> haptic(uri.getQueryParameter("type") ?: "light")
            "share" -> share(uri.getQueryParameter("text") ?: return)
            "location" -> {
                // Stored on the instance so the permission callback can reach it later.
                pendingLocationCb = uri.getQueryParameter("cb") ?: ""
                val permState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                // With the permission already granted, the request goes straight to
                // deliverLocation and no dialog is shown.
                if (permState != PackageManager.PERMISSION_GRANTED) {
                    // Must be set before handle returns, because onCreate reads it right after to
                    // decide whether to finish.
                    awaitingPermission = true
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERM_LOCATION)
                    return // finish() fires from onRequestPermissionsResult()
                }
                deliverLocation(pendingLocationCb)
            }
            "calendar" -> addCalendarEvent(
                uri.getQueryParameter("title") ?: "",
                uri.getQueryParameter("desc") ?: "",
                uri.getQueryParameter("location") ?: "",
                uri.getQueryParameter("start")?.toLongOrNull(),
                uri.getQueryParameter("end")?.toLongOrNull(),
            )
            "contact" -> saveContact(
                uri.getQueryParameter("name") ?: "",
                uri.getQueryParameter("phone") ?: "",
                uri.getQueryParameter("email") ?: "",
            )
            "torch" -> setTorch(uri.getQueryParameter("on") != "0")
            "maps" -> openMaps(uri.getQueryParameter("q") ?: "")
            "rate" -> rateApp()
            "vibrate" -> vibrate((uri.getQueryParameter("ms")?.toLongOrNull() ?: 50L).coerceIn(1L, 2000L))
            "celebrate" -> {
                // Both calls check AppConfig.haptics on their own, so with haptics off the
                // celebrate request does nothing. The vibrate branch clamps its duration: ms=5000
                // becomes 2000, ms=0 becomes 1, and a missing or non-numeric value becomes 50.
                haptic("success")
                vibrate(30L)
            }
            "toast" -> {
                val msg = uri.getQueryParameter("msg") ?: return
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
            "notify" -> {
                // A missing title falls back to the app name. The other fields default to empty,
                // and notify turns an empty url or image into null.
                val title = uri.getQueryParameter("title") ?: getString(R.string.app_name)
                val body = uri.getQueryParameter("body") ?: ""
                val link = uri.getQueryParameter("url") ?: ""
                val image = uri.getQueryParameter("image") ?: ""
                notify(title, body, link, image)
            }
            "settheme" -> {
                val color = uri.getQueryParameter("color") ?: return
                // Color.parseColor throws IllegalArgumentException for unknown text. That
                // exception is swallowed, so a bad value leaves the status bar unchanged.
                try {
                    window.statusBarColor = Color.parseColor(color)
                } catch (_: Exception) {
                }
            }
            "kiosk" -> {
                val action = uri.getQueryParameter("action") ?: "toggle"
                val cb = uri.getQueryParameter("cb") ?: ""
                // Kiosk only echoes the action value back as the callback result, "toggle" when
                // absent. No other work happens in this branch.
                if (cb.isNotEmpty()) TwaMessageBridge.deliverCallback(cb, action)
            }
            "screenshot" -> {
                val action = uri.getQueryParameter("action") ?: "toggle"
                // The explicit actions report "true" or "false". Any other value, including a
                // missing one, calls toggle and reports its return value as text.
                val result = when (action) {
                    "enable" -> {
                        ScreenshotGuard.enable(window)
                        "true"
                    }

                    "disable" -> {
                        ScreenshotGuard.disable(window)
                        "false"
                    }

                    else -> ScreenshotGuard.toggle(window).toString()
                }
                val cb = uri.getQueryParameter("cb") ?: ""
                if (cb.isNotEmpty()) TwaMessageBridge.deliverCallback(cb, result)
            }
            "pip" -> {
                uri.getQueryParameter("url")
                val cb = uri.getQueryParameter("cb") ?: ""
                // This branch only reports whether PiP is supported. It starts nothing.
                val result = PipHelper.isPipSupported().toString()
                if (cb.isNotEmpty()) TwaMessageBridge.deliverCallback(cb, result)
            }
            "open" -> {
                val raw = uri.getQueryParameter("url") ?: return
                // Re-route through LauncherActivity.
                val reroute = Intent(this, LauncherActivity::class.java).apply {
                    // The raw url is parsed as given and becomes the data of a new-task
                    // LauncherActivity intent.
                    data = Uri.parse(raw); flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(reroute)
            }
            "scanqr" -> {
                // The scanner gets the mode (default "all") and the cb id, which may be null. Any
                // scan result is therefore delivered from that activity, not from here.
                val scanMode = uri.getQueryParameter("mode") ?: "all"
                val cb = uri.getQueryParameter("cb")
                val scanner = Intent(this, QrScannerActivity::class.java).apply {
                    putExtra("scan_mode", scanMode)
                    putExtra("cb", cb)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(scanner)
            }
            "download" -> {
                val url = uri.getQueryParameter("url") ?: return
                try {
                    val filename = url.substringAfterLast('/', url).substringBefore('?').ifBlank { "download" }
                    val request = DownloadManager.Request(Uri.parse(url)).apply {
                        // The system notification stays visible while downloading and after
                        // completion.
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                    }
                    (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                } catch (_: Exception) {
                    // Any exception thrown while building or enqueuing the request only shows this
                    // toast. The page receives no callback.
                    toast("Download failed.")
                }
            }
            "sociallogin" -> {
                // The provider is lowercased. Any value other than facebook or github, including
                // google, opens the Google URL.
                val provider = uri.getQueryParameter("provider")?.lowercase() ?: return
                val authUrl = when (provider) {
                    "facebook" -> "https://www.facebook.com/login"
                    "github" -> "https://github.com/login"
                    else -> "https://accounts.google.com/"
                }
                // Launch failures are ignored, and no result goes back to the page.
                try {
                    CustomTabsIntent.Builder().build()
                        .launchUrl(this, Uri.parse(authUrl))
                } catch (_: Exception) {
                }
            }
            "backgroundsync" -> {
                // A missing action means "start". Unrecognised actions fall through the when and
                // do nothing.
                val action = uri.getQueryParameter("action") ?: "start"
                when (action) {
                    "start" -> BackgroundSyncWorker.schedule(this)
                    "stop" -> BackgroundSyncWorker.cancel(this)
                    "sync_now" -> BackgroundSyncWorker.syncNow(this)
                }
            }
            "setshortcuts" -> {
                // Expects a JSON array of objects with label and url. Malformed JSON throws inside
                // the try and is ignored.
                val json = uri.getQueryParameter("items") ?: return
                try {
                    val arr = JSONArray(json)
                    val items = mutableListOf<ShortcutItem>()
                    for (i in 0 until arr.length()) {
                        // Checked before reading each element, so at most four shortcuts are kept.
                        // With six valid entries, only the first four are used.
                        if (items.size >= 4) break
                        val o = arr.optJSONObject(i)
                        val label = o?.optString("label")?.trim() ?: ""
                        val url = o?.optString("url")?.trim() ?: ""
                        // Both fields are trimmed. Non-object elements and entries with an empty
                        // label or url are skipped, not counted.
                        if (label.isNotEmpty() && url.isNotEmpty()) items.add(ShortcutItem(label, url))
                    }
                    // When no entry survives, update is not called.
                    if (items.isNotEmpty()) AppShortcuts.update(this, items)
                } catch (_: Exception) {
                }
            }
            "perfstats" -> {
                val cb = uri.getQueryParameter("cb") ?: ""
                if (cb.isNotEmpty()) TwaMessageBridge.deliverCallback(cb, PerformanceMonitor.getStats())
            }
            "dynamictheme" -> {
                val color = uri.getQueryParameter("color") ?: return
                // The color text is passed to DynamicThemer unparsed, and any validation happens
                // there.
                DynamicThemer.applyColor(window, color)
            }
            "deviceinfo" -> {
                // The JSON text is built by string interpolation of the model, OS release and
                // package name.
                val info =
                    """{"model":"${Build.MODEL}","os":"Android ${Build.VERSION.RELEASE}","package":"${packageName}"}"""
                val cb = uri.getQueryParameter("cb") ?: ""
                if (cb.isNotEmpty()) TwaMessageBridge.deliverCallback(cb, info)
            }
            "pay" -> {
                // License-gated: payments require a valid license key
                if (AppConfig.licenseCheck && (!LicenseState.valid || LicenseState.key.isBlank())) return
                // After the license gate, a missing url returns silently. Otherwise the url opens
                // in a Custom Tab, and launch errors are ignored.
                val payUrl = uri.getQueryParameter("url") ?: return
                try {
                    CustomTabsIntent.Builder().build()
                        .launchUrl(this, Uri.parse(payUrl))
                } catch (_: Exception) {
                }
            }
            "extracttheme" -> {
                // Falls back to AppConfig.defaultUrl when no url is given. A null color is
                // delivered as an empty string. The activity does not wait for this result,
                // because no awaiting flag is set.
                val url = uri.getQueryParameter("url") ?: AppConfig.defaultUrl
                val id = uri.getQueryParameter("cb") ?: ""
                DynamicThemer.extractThemeColorFromUrl(url) { color ->
                    if (id.isNotEmpty()) TwaMessageBridge.deliverCallback(id, color ?: "")
                }
            }
        }
    }

    /**
     * Tries the cached last-known fix first, in the order GPS, network, passive. If none exists,
     * it picks the first enabled live provider, GPS before network, and listens for one fix with a
     * timeout of LOCATION_TIMEOUT_MS. Every outcome ends in finish(), through reportLocation, the
     * no-provider branch or the timeout.
     */
    @SuppressLint("MissingPermission") // caller ensures the fine-location grant before calling
    private fun deliverLocation(callbackId: String) {
        // Set before any branch, including the synchronous cached one, so onCreate never finishes
        // the activity on its own during a location request.
        awaitingLocation = true
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Instant win: a cached last-known fix, no need to wait on a fresh one.
        val cached = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            ?: lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        if (cached != null) {
            reportLocation(callbackId, cached); return
        }
        // The passive provider is used only for the cached lookup. Live updates need GPS or
        // network to be enabled.
        val provider = when {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> null
        }
        if (provider == null) {
            toast("Location is off. Turn on GPS/Location in settings, then tap Location again.")
            TwaPostMessenger.post("location_error", "location services off")
            // The callback gets "no fix" here and on timeout, and the event text tells the two
            // cases apart.
            if (callbackId.isNotEmpty()) TwaMessageBridge.deliverCallback(callbackId, "no fix")
            finish(); return
        }
        // No cache → ask for a fresh fix and report whatever arrives first.
        val listener = object : LocationListener {
            override fun onLocationChanged(loc: Location) {
                // Updates are removed first so later fixes stop arriving. If the timeout already
                // won, reportLocation ignores this fix.
                lm.removeUpdates(this); reportLocation(callbackId, loc)
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // The listener runs on the main looper, the same thread as the timeout handler, so
        // locationDelivered is only touched from one thread.
        lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        // Safety timeout: if no fix in 8 s, clear the listener and report the failure.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!locationDelivered) {
                // Setting the flag here makes a fix that arrives late get dropped by
                // reportLocation.
                locationDelivered = true
                lm.removeUpdates(listener)
                toast("Couldn't get a location fix. Try again outdoors or with GPS on.")
                TwaPostMessenger.post("location_error", "no fix (timeout)")
                if (callbackId.isNotEmpty()) TwaMessageBridge.deliverCallback(callbackId, "no fix")
                finish()
            }
        }, LOCATION_TIMEOUT_MS)
    }

    private fun reportLocation(callbackId: String, loc: Location) {
        if (locationDelivered) return
        locationDelivered = true
        // Locale.US keeps a dot as the decimal separator. Latitude 12.345678 and longitude 77.1
        // become "12.34568,77.10000". The accuracy shown in the toast is truncated, so 14.9
        // displays as 14.
        val coords = String.format(Locale.US, "%.5f,%.5f", loc.latitude, loc.longitude)
        toast("📍 Your location\n$coords  (±${loc.accuracy.toInt()}m)")
        // The coordinates go both to the generic "location" event and to the cb callback when an
        // id is present.
        TwaPostMessenger.post("location", coords)
        if (callbackId.isNotEmpty()) TwaMessageBridge.deliverCallback(callbackId, coords)
        finish()
    }

    /**
     * Uses the application context rather than this activity, which is usually finishing right
     * after the call.
     */
    private fun toast(msg: String) = Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()

    /**
     * Opens a chooser titled "Share" for plain text, and failures are ignored.
     */
    private fun share(text: String) {
        try {
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
                    "Share",
                ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Uses the first camera that reports a flash unit. The caller turns the on parameter into a
     * Boolean: "0" means off, and "1", any other value or a missing value means on.
     */
    private fun setTorch(on: Boolean) {
        try {
            val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val id = cm.cameraIdList.firstOrNull { cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true }
            if (id == null) {
                toast("No flashlight on this device."); return
            }
            // Errors such as the camera being busy are caught below and shown as a toast.
            cm.setTorchMode(id, on)
        } catch (_: Exception) {
            toast("Flashlight unavailable.")
        }
    }

    /**
     * Opens the calendar app's insert screen prefilled, without writing an event itself. Blank
     * text fields and null times are left out. The times are epoch milliseconds, and a non-numeric
     * start or end arrives here as null.
     */
    private fun addCalendarEvent(title: String, desc: String, loc: String, begin: Long?, end: Long?) {
        try {
            val ev = Intent(Intent.ACTION_INSERT).apply {
                data = CalendarContract.Events.CONTENT_URI
                if (title.isNotBlank()) putExtra(CalendarContract.Events.TITLE, title)
                if (desc.isNotBlank()) putExtra(CalendarContract.Events.DESCRIPTION, desc)
                if (loc.isNotBlank()) putExtra(CalendarContract.Events.EVENT_LOCATION, loc)
                begin?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
                end?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(ev)
        } catch (_: Exception) {
            toast("No calendar app available.")
        }
    }

    /**
     * Opens the contacts app's insert screen with the non-blank fields prefilled. Nothing is saved
     * until the user confirms in that app.
     */
    private fun saveContact(name: String, phone: String, email: String) {
        try {
            val insertIntent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
                type = ContactsContract.Contacts.CONTENT_TYPE
                if (name.isNotBlank()) putExtra(ContactsContract.Intents.Insert.NAME, name)
                if (phone.isNotBlank()) putExtra(ContactsContract.Intents.Insert.PHONE, phone)
                if (email.isNotBlank()) putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(insertIntent)
        } catch (_: Exception) {
            toast("No contacts app available.")
        }
    }

    private fun openMaps(query: String) {
        // A blank query becomes "current location". Uri.encode escapes the text, so "Central Park"
        // is sent as "Central%20Park".
        val q = query.ifBlank { "current location" }
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=${Uri.encode(q)}")
                ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
        } catch (_: Exception) {
            // Reached when no app handles geo: URIs. The same query is then tried as a web maps
            // link.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/?q=${Uri.encode(q)}")
                    ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            } catch (_: Exception) {
                toast("No maps app available.")
            }
        }
    }

    /**
     * Tries the market: scheme first, with NO_HISTORY, then falls back to the Play Store web page
     * for the same package name.
     */
    private fun rateApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
                })
        } catch (_: Exception) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            } catch (_: Exception) {
                toast("Play Store not available.")
            }
        }
    }

    /**
     * Does nothing when AppConfig.haptics is off. API 31 and up uses the default vibrator from
     * VibratorManager. API 26 and up plays VibrationPatterns.oneShot, and older versions pass the
     * raw duration. Any exception is swallowed.
     */
    private fun vibrate(ms: Long) {
        if (!AppConfig.haptics) return
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                VibrationPatterns.oneShot(ms)
            )
            else @Suppress("DEPRECATION") vibrator.vibrate(ms)
        } catch (_: Exception) {
        }
    }

    /**
     * Picks the vibrator the same way as vibrate. On API 29 and up each type maps to a named
     * effect or waveform, and unknown types use click. On API 26 to 28 only heavy (40 ms) and
     * medium (20 ms) differ, so success, warning and error play 10 ms. Below 26 every type plays
     * 15 ms.
     */
    private fun haptic(type: String) {
        if (!AppConfig.haptics) return
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val effect = when (type.lowercase()) {
                    "success" -> VibrationEffects.success()
                    "warning" -> VibrationPatterns.waveform(longArrayOf(0, 40, 60, 40))
                    "error" -> VibrationPatterns.waveform(longArrayOf(0, 50, 50, 50, 50, 50))
                    "heavy" -> VibrationEffects.heavy()
                    "medium" -> VibrationEffects.medium()
                    else -> VibrationEffects.click() // light
                }
                vibrator.vibrate(effect)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val ms = when (type.lowercase()) {
                    "heavy" -> 40L
                    "medium" -> 20L
                    else -> 10L
                }
                vibrator.vibrate(VibrationPatterns.oneShot(ms))
            } else {
                @Suppress("DEPRECATION") vibrator.vibrate(15)
            }
        } catch (_: Exception) { /* device without vibrator */
        }
    }

    /**
     * Three gates, in order: AppConfig.nativeNotifications, the license check, and on API 33 and
     * up the POST_NOTIFICATIONS grant. Without that grant it returns without asking for the
     * permission, and the page receives nothing. A blank url or image is passed as null, along
     * with the fixed string "twa_bridge".
     */
    private fun notify(title: String, body: String, url: String = "", image: String = "") {
        if (!AppConfig.nativeNotifications) return
        // License gate: skip if licenseCheck is on and no valid key
        if (AppConfig.licenseCheck && (!LicenseState.valid || LicenseState.key.isBlank())) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        NotificationBuilder.show(
            this, title, body,
            url.ifBlank { null },
            image.ifBlank { null },
            "twa_bridge",
        )
    }

    companion object {
        /**
         * Request code for the location permission dialog, matched in onRequestPermissionsResult.
         */
        private const val PERM_LOCATION = 78
        /**
         * How long deliverLocation waits for a fresh fix (8 seconds) before reporting "no fix".
         */
        private const val LOCATION_TIMEOUT_MS = 8000L
    }
}
