/*
 * Robolectric tests that BillingManager, ReviewLauncher, UpdateChecker, AdsManager,
 * AnalyticsManager and RemoteConfigManager stay inert with the flags and BuildConfig values the
 * tests run with. assertPlayUntouched is the shared check: no service bound or started and no
 * activity launched. Each helper is called and must leave no trace. Remote config hands back the
 * caller's defaults, and no FirebaseApp is created. The last test checks that PipHelper puts an
 * activity into picture-in-picture mode.
 */
package vikas.guru.web2app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import vikas.guru.web2app.feature.advanced.PipHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayFeaturesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Any bind, service start or activity start toward Play would show up here, so empty results
     * mean no contact was made.
     */
    private void assertPlayUntouched() {
        ShadowApplication app = shadowOf(activity.getApplication());
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertNull(app.getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void billingWithFlagOffDoesNotConnectAndNoPlayStoreAnswersUnavailable() throws Exception {
        BillingManager manager = new BillingManager(activity);
        // client is private, so the test reads it by reflection and breaks if the field is
        // renamed.
        Field field = BillingManager.class.getDeclaredField("client");
        field.setAccessible(true);
        BillingClient client = (BillingClient) field.get(manager);
        manager.start();
        // With the flag off, start() does not connect, so the client is still DISCONNECTED.
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());
        assertPlayUntouched();

        // A sentinel that stays in place if the listener never runs, which makes the equality
        // below fail.
        int[] code = {-99};
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                code[0] = result.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Idles the looper so the posted setup result reaches the listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, code[0]);
        // Ends the manager after the direct connection attempt.
        manager.end();
    }

    @Test
    public void reviewAndUpdateWithBuildConfigValuesLeavePlayAlone() {
        // Both calls run before the looper is idled, so any work they post also runs before the
        // checks.
        ReviewLauncher.INSTANCE.maybeAsk(activity);
        UpdateChecker.INSTANCE.check(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither call wrote launch_count or install_time to the web2app_ultimate store.
        SharedPreferences prefs = activity.getSharedPreferences("web2app_ultimate", 0);
        assertFalse(prefs.contains("launch_count"));
        assertFalse(prefs.contains("install_time"));
        assertPlayUntouched();
    }

    @Test
    public void adsAnalyticsAndRemoteConfigWithFlagsOffLeaveTheSdksAlone() {
        // The container lets a banner attach show up as a child view.
        FrameLayout container = new FrameLayout(activity);
        AdsManager.INSTANCE.init(activity);
        AdsManager.INSTANCE.loadInterstitial(activity);
        AdsManager.INSTANCE.attachBanner(activity, container);
        AdsManager.INSTANCE.maybeShowInterstitialOnPage(activity, 1);
        AdsManager.INSTANCE.showInterstitial(activity);
        // No banner was added, no interstitial is held and none is loading.
        assertEquals(0, container.getChildCount());
        assertNull(AdsManager.INSTANCE.getInterstitial());
        assertFalse(AdsManager.INSTANCE.getLoadingInterstitial());

        AnalyticsManager.INSTANCE.init(activity);
        // The analytics calls return nothing observable; the Firebase and Play checks below cover
        // them.
        AnalyticsManager.INSTANCE.logEvent(activity, "event", null);
        AnalyticsManager.INSTANCE.logScreenView(activity, "home");
        AnalyticsManager.INSTANCE.setUserProperty(activity, "key", "value");

        RemoteConfigManager.INSTANCE.init(activity);
        // Each getter returns the default passed in.
        assertEquals("fallback", RemoteConfigManager.INSTANCE.getString("key", "fallback"));
        assertTrue(RemoteConfigManager.INSTANCE.getBoolean("key", true));
        assertEquals(7L, RemoteConfigManager.INSTANCE.getLong("key", 7L));
        assertEquals(1.5, RemoteConfigManager.INSTANCE.getDouble("key", 1.5), 0.0);

        shadowOf(Looper.getMainLooper()).idle();
        // None of the calls initialized a FirebaseApp.
        assertTrue(FirebaseApp.getApps(activity).isEmpty());
        assertPlayUntouched();
    }

    @Test
    public void pipEntersPictureInPicture() {
        // PiP is reported as supported on the Robolectric device, and startPip with a URL and a
        // null third argument puts the activity into picture-in-picture mode.
        assertTrue(PipHelper.INSTANCE.isPipSupported());
        PipHelper.INSTANCE.startPip(activity, "https://example.com/video.mp4", null);
        assertTrue(activity.isInPictureInPictureMode());
    }
}
