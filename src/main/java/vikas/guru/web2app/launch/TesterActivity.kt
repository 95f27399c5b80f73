package vikas.guru.web2app.launch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import vikas.guru.web2app.BuildConfig
import vikas.guru.web2app.R
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig
import vikas.guru.web2app.feature.diagnostics.DiagnosticsActivity
import vikas.guru.web2app.feature.push.NotificationBuilder

/**
 * Tester screen, opened by LauncherActivity in tester mode when no URL is given: shows the version
 * and the main flags, opens the demo URL in the TWA, posts a local test notification and opens
 * the diagnostics screen.
 */
class TesterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tester)

        findViewById<TextView>(R.id.versionText).text = "Version ${BuildConfig.VERSION_NAME}"
        findViewById<TextView>(R.id.configStatusText).text =
            "Engine: ${AppConfig.engineMode}\nHost: ${AppConfig.hostName}\n" +
                "Push: ${onOff(AppConfig.push)}\nLicence check: ${onOff(AppConfig.licenseCheck)}"

        // Through the launcher, which opens a VIEW URL in the TWA.
        findViewById<View>(R.id.startDemoBtn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.demoUrl), this, LauncherActivity::class.java))
        }

        findViewById<View>(R.id.pushProviderBtn).setOnClickListener {
            NotificationBuilder.show(this, "Test notification", "Sent from the Tester screen.", null, null, "tester")
        }

        findViewById<View>(R.id.fabDiagnostics).apply {
            visibility = if (AppConfig.diagnostics) View.VISIBLE else View.GONE
            setOnClickListener { startActivity(Intent(this@TesterActivity, DiagnosticsActivity::class.java)) }
        }
    }

    private fun onOff(flag: Boolean) = if (flag) "on" else "off"
}
