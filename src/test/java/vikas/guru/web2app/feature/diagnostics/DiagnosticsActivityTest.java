/*
 * Checks under Robolectric that the diagnostics screen shows the package, host and signing
 * fingerprint, and lists notification history and analytics events newest first. It also checks
 * that the screen copies a Digital Asset Links statement and clears the history. The single test
 * seeds the package's signing info and both notification stores before building the activity, then
 * drives the copy and clear buttons. It checks the text views, the clipboard, the latest toast and
 * the history store.
 */
package vikas.guru.web2app.feature.diagnostics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.widget.TextView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import vikas.guru.web2app.R;
import vikas.guru.web2app.feature.push.NotificationAnalytics;
import vikas.guru.web2app.feature.push.NotificationHistory;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(DiagnosticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInfoCopiesAssetlinksListsNewestFirstAndClearsHistory() throws Exception {
        // Robolectric returns its live package record here, so setting signingInfo on it changes
        // what the activity later reads from the package manager.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature("01")});
        // Both records are made before the activity is built. "second" is recorded after "first"
        // and carries the only URL.
        NotificationHistory.INSTANCE.record(app, "first", "b1", null, null, "fcm");
        NotificationHistory.INSTANCE.record(app, "second", "b2", "https://site.example/x", null, "tester");
        NotificationAnalytics.INSTANCE.trackDelivered(app, "first", null, "fcm");
        NotificationAnalytics.INSTANCE.trackClicked(app, "second", null, "fcm");

        // setup() runs create, start and resume, so the text views are already filled when they
        // are read.
        DiagnosticsActivity activity = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        // The activity must report this fingerprint for the certificate installed above, both in
        // the info text and in the asset links statement.
        String fingerprint = "4B:F5:12:2F:34:45:54:C5:3B:DE:2E:BB:8C:D2:B7:E3:D1:60:0A:D6:31:C3:85:A5:D7:CC:E2:3C:77:85:45:9A";
        String infoText = text(activity, R.id.infoText);
        assertTrue(infoText, infoText.contains("Application ID : " + app.getPackageName()));
        assertTrue(infoText, infoText.contains("Host           : site.example"));
        assertTrue(infoText, infoText.contains("SHA-256        : " + fingerprint));
        String historyText = text(activity, R.id.notifHistoryText);
        // "second" was recorded later and never opened, so it must come first and be marked
        // unread.
        assertTrue(historyText, historyText.indexOf("(tester) second — unread") < historyText.indexOf("(fcm) first"));
        String eventsText = text(activity, R.id.notifAnalyticsText);
        assertTrue(eventsText, eventsText.indexOf("notif_clicked") < eventsText.indexOf("notif_delivered"));

        activity.findViewById(R.id.copyAssetlinksButton).performClick();
        String clip = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(clip, text(activity, R.id.assetlinksText));
        // The copied text must parse as a JSON array whose first statement targets this package
        // with the same fingerprint shown in the info text.
        JSONArray links = new JSONArray(clip);
        assertEquals(app.getPackageName(), links.getJSONObject(0).getJSONObject("target").getString("package_name"));
        assertEquals(fingerprint, links.getJSONObject(0).getJSONObject("target").getJSONArray("sha256_cert_fingerprints").get(0));
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.clearHistoryBtn).performClick();
        // startsWith leaves room for more text after the empty-state message.
        assertTrue(text(activity, R.id.notifHistoryText).startsWith("No notifications received yet."));
        assertTrue(NotificationHistory.INSTANCE.getAll(app).isEmpty());
    }
}
