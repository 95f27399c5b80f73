/*
 * Builds a diagnostics screen from the package manager, the shared config objects and the stored
 * notification logs. onCreate fills the info text once. It also wires one button that renders and
 * copies the assetlinks JSON, and another that clears both logs and redraws them. onResume redraws
 * the two log views so entries recorded while the screen was away show up. signingSha256 feeds
 * both the info text and the JSON. Each log view is rebuilt wholly from its store on every load,
 * never appended to.
 */
package vikas.guru.web2app.feature.diagnostics

import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsClient
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.enableEdgeToEdge
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import vikas.guru.web2app.R
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig
import vikas.guru.web2app.feature.push.NotificationAnalytics.INSTANCE as NotificationAnalytics
import vikas.guru.web2app.feature.push.NotificationHistory.INSTANCE as NotificationHistory

/**
 * Diagnostics screen: shows the applicationId, version, configuration
 * flags and the signing certificate's SHA-256, which is what goes into
 * assetlinks.json for Digital Asset Links verification. Also lists the
 * notification history and notification analytics events.
 */
class DiagnosticsActivity : AppCompatActivity() {

    /**
     * The signer list depends on SDK level: from P on it comes from signingInfo's
     * apkContentsSigners, and before that from the deprecated signatures field. Only the first
     * signer is hashed. An empty list makes first() throw, which lands in the catch like any
     * lookup failure and returns the fallback text.
     */
    private fun signingSha256(): String {
        return try {
            val signatures: Array<out Signature> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val info = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES)
                    info.signingInfo?.apkContentsSigners ?: emptyArray()
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                        .signatures ?: emptyArray()
                }
            // Each of the 32 digest bytes becomes two uppercase hex digits, joined by colons. For
            // example, bytes 0x0A and 0xFF give "0A:FF".
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(signatures.first().toByteArray())
            digest.joinToString(":") { b -> "%02X".format(b) }
        } catch (e: Exception) {
            "unavailable (sign a release build to view)"
        }
    }

    private fun buildInfo(): String {
        // A failed version lookup shows "?" instead of stopping the screen from building.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) { "?" }
        // Null here means no Custom Tabs provider was reported, and the info line then shows the
        // WebView mode text.
        val customTabsPackage = CustomTabsClient.getPackageName(this, emptyList())
        return buildString {
            appendLine("Application ID : $packageName")
            appendLine("Version        : $version")
            appendLine("Engine mode    : ${AppConfig.engineMode}")
            appendLine("Host           : ${AppConfig.hostName}")
            appendLine("Default URL    : ${AppConfig.defaultUrl}")
            appendLine("TWA browser    : ${customTabsPackage ?: "none (WebView mode)"}")
            appendLine("SHA-256        : ${signingSha256()}")
            appendLine()
            appendLine("Push           : ${AppConfig.push}")
            appendLine("Crashlytics    : ${AppConfig.crashlytics}")
            appendLine("Analytics      : ${AppConfig.analytics}")
            appendLine("Remote Config  : ${AppConfig.remoteConfig}")
            appendLine("License check  : ${AppConfig.licenseCheck}")
            appendLine("Offline cache  : ${AppConfig.offlineCache}")
        }
    }

    /**
     * trimIndent strips the shared leading indentation, so the copied JSON starts at column zero.
     * Package name and fingerprint are read each time this is called.
     */
    private fun buildAssetlinks(): String = """
            [{
              "relation": ["delegate_permission/common.handle_all_urls"],
              "target": {
                "namespace": "android_app",
                "package_name": "$packageName",
                "sha256_cert_fingerprints": ["${signingSha256()}"]
              }
            }]
        """.trimIndent()

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("assetlinks.json", text))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_diagnostics)

        findViewById<TextView>(R.id.infoText).text = buildInfo()

        val linksView = findViewById<TextView>(R.id.assetlinksText)
        // The JSON is built only on click, so the assetlinks view keeps its layout text until the
        // first tap. Each tap recomputes the hash.
        findViewById<Button>(R.id.copyAssetlinksButton).setOnClickListener {
            val json = buildAssetlinks()
            linksView.text = json
            copyToClipboard(json)
            Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show()
        }

        loadNotificationHistory()
        loadAnalyticsEvents()

        // Both stores are cleared before the reloads, so the views fall back to their empty-state
        // messages.
        findViewById<Button>(R.id.clearHistoryBtn).setOnClickListener {
            NotificationHistory.clear(this)
            NotificationAnalytics.clear(this)
            loadNotificationHistory()
            loadAnalyticsEvents()
            Toast.makeText(this, "History cleared", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh history when returning to the screen
        loadNotificationHistory()
        loadAnalyticsEvents()
    }

    /**
     * Entries are read with opt getters, so a missing key yields a default instead of throwing:
     * "?" for title and provider, empty for body and url, and unread for the read flag. The stored
     * list is shown reversed, so its last entry comes first. Body and url lines are added only
     * when non-blank.
     */
    private fun loadNotificationHistory() {
        val history = NotificationHistory.getAll(this)
        val historyView = findViewById<TextView>(R.id.notifHistoryText)
        if (history.isEmpty()) {
            historyView.text = "No notifications received yet.\nSend a test notification from the Tester to populate this log."
        } else {
            // A new formatter is made on each load. HH:mm:ss drops the date, so entries from
            // different days show only the time of day, and a missing time prints epoch zero in
            // local time.
            val timeFmt = SimpleDateFormat("HH:mm:ss", Locale.US)
            historyView.text = history.reversed().joinToString("\n\n") { item ->
                val ts = timeFmt.format(Date(item.optLong("time", 0)))
                val title = item.optString("title", "?")
                val body = item.optString("body", "")
                val provider = item.optString("provider", "?")
                val url = item.optString("url", "")
                val status = if (item.optBoolean("read", false)) "read" else "unread"
                buildString {
                    append("[$ts] ($provider) $title")
                    append(" — $status")
                    if (body.isNotBlank()) { append("\n  $body") }
                    if (url.isNotBlank()) { append("\n  url: $url") }
                }
            }.trim()
        }
    }

    /**
     * Uses the same layout as the history view. Provider defaults to "?", which is not blank, so
     * the provider line still prints when the key is absent. Only an explicitly empty provider
     * leaves that line out.
     */
    private fun loadAnalyticsEvents() {
        val events = NotificationAnalytics.getEvents(this)
        val analyticsView = findViewById<TextView>(R.id.notifAnalyticsText)
        if (events.isEmpty()) {
            analyticsView.text = "No analytics events yet.\nEvents are recorded when notifications are delivered or clicked."
        } else {
            val timeFmt = SimpleDateFormat("HH:mm:ss", Locale.US)
            analyticsView.text = events.reversed().joinToString("\n\n") { evt ->
                val ts = timeFmt.format(Date(evt.optLong("time", 0)))
                val eventName = evt.optString("event", "?")
                val title = evt.optString("title", "")
                val url = evt.optString("url", "")
                val provider = evt.optString("provider", "?")
                buildString {
                    append("[$ts] $eventName")
                    if (title.isNotBlank()) { append("\n  title: $title") }
                    if (provider.isNotBlank()) { append("\n  provider: $provider") }
                    if (url.isNotBlank()) { append("\n  url: $url") }
                }
            }.trim()
        }
    }
}
