/*
 * Checks WebAppBridge by calling its methods directly on a bridge that is built, before each test,
 * over a WebView shown in a bare Activity. Each test then reads the effect through Robolectric
 * shadows (toasts, vibrator, started intents, downloads, notifications, shortcuts, location).
 * Through pageGot, it also reads the callback script the bridge evaluated in the WebView. The main
 * looper is idled first, so that script is expected to arrive through it.
 */
package vikas.guru.web2app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.location.*;
import android.os.*;
import android.webkit.WebView;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private WebView web;
    private WebAppBridge bridge;

    @Before
    public void embed() { // as an embedder would: its WebView on screen, the bridge for its page
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new WebView(activity);
        activity.setContentView(web);
        bridge = new WebAppBridge(activity, web);
    }

    /**
     * Compares the whole last evaluated script, e.g. ("vibrate", "ok") expects
     * if(window.Web2AppCallback)window.Web2AppCallback('vibrate','ok'); only the latest script
     * counts.
     */
    private void pageGot(String feature, String msg) {
        ShadowLooper.idleMainLooper();
        assertEquals("if(window.Web2AppCallback)window.Web2AppCallback('" + feature + "','" + msg + "')",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * Reads a static shadow field by reflection, hence get(null); if Robolectric renames the
     * field, the test fails with NoSuchFieldException.
     */
    private static String played() throws Exception { // segments of the last effect played (no public getter at sdk 35)
        java.lang.reflect.Field f = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        f.setAccessible(true);
        return f.get(null).toString();
    }

    /**
     * Consumes the start, so successive calls see successive activities.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void answersAndWindowMethods() throws Exception {
        assertEquals("true", bridge.isApp());
        assertEquals(app.getPackageName(), new JSONObject(bridge.deviceInfo()).getString("package"));
        bridge.setThemeColor("#112233");
        // The six-digit colour gains full alpha: #112233 becomes 0xFF112233.
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        bridge.toast("Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackMethodsVibrate() throws Exception {
        ShadowVibrator v = shadowOf(app.getSystemService(Vibrator.class));
        bridge.vibrate(120);
        assertEquals(120, v.getMilliseconds());
        pageGot("vibrate", "ok");
        bridge.haptic("heavy");
        assertTrue(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK).toString().contains(played()));
        bridge.haptic("warning");
        // Warning plays as a pattern: no delay, 40 ms on, 60 ms off, 40 ms on.
        assertArrayEquals(new long[]{0, 40, 60, 40}, v.getPattern());
        bridge.celebrate();
        assertTrue(VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK).toString().contains(played()));
        // The confetti script is checked only after idling the looper it is evaluated through.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("__w2aConfettiActive=true"));
    }

    @Test
    public void intentMethodsStartTheirActivitiesAndAnswer() {
        bridge.share("hello");
        // The started intent carries the text intent under EXTRA_INTENT, as a chooser does.
        assertEquals("hello", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        pageGot("share", "shared");
        bridge.socialLogin("github");
        assertEquals("https://github.com/login", next().getDataString());
        pageGot("login", "opened github");
        bridge.pay("https://pay.example/c");
        assertEquals("https://pay.example/c", next().getDataString());
        pageGot("pay", "secure checkout opened");
        bridge.download("https://h.example/report.pdf");
        // The first queued request is index 0; its file name is the URL's last segment.
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(0));
        assertEquals("https://h.example/report.pdf", req.getUri().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, req.getNotificationVisibility());
        assertTrue(req.getDestination().toString().endsWith("/Download/report.pdf"));
        pageGot("download", "started");
    }

    @Test
    public void notifyAsksPermissionThenPosts() {
        // Without the grant, notify only requests POST_NOTIFICATIONS; the grant then lets the
        // second call post, with no permission result delivered in between.
        bridge.notify("T", "B");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        pageGot("push", "needs permission");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bridge.notify("T", "B");
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        pageGot("push", "delivered");
    }

    @Test
    public void setShortcutsIgnoresMalformedJsonAndEmptyItems() {
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        // Malformed JSON must leave no shortcuts and throw nothing out of the bridge; an item with
        // an empty label is skipped, so one of the two remains.
        bridge.setShortcuts("not json");
        assertEquals(0, sm.getDynamicShortcuts().size());
        bridge.setShortcuts("[{\"label\":\"\",\"url\":\"https://s/x\"},{\"label\":\"A\",\"url\":\"https://s/a\"}]");
        assertEquals(1, sm.getDynamicShortcuts().size());
        assertEquals("A", sm.getDynamicShortcuts().get(0).getShortLabel());
    }

    @Test
    public void locationAsksPermissionThenAnswersWithAFix() {
        bridge.location();
        pageGot("location", "permission requested \u2014 tap again");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // With fine location granted and the network provider on, the second call waits for a fix;
        // 12.3456, 76.5432 comes back rounded to three places as 12.346, 76.543.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge.location();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.3456);
        fix.setLongitude(76.5432);
        lm.simulateLocation(fix);
        pageGot("location", "12.346, 76.543");
    }
}
