/*
 * Walks the app's launch paths under Robolectric. It covers the onboarding tour, the splash step
 * that asks for notification permission, URL launches with and without FakeBrowser installed, page
 * messages routed through TwaMessageBridge, the tester screen's buttons, the licence and
 * signing-certificate checks, and dynamic shortcuts. Activities are built through Robolectric, and
 * the main looper is advanced with idle to run timed steps such as the splash delay. Each activity
 * started is taken from the application shadow's queue with next. Before each test the androidx
 * startup provider is set up, so its initializers run as they would in a launching process.
 */
package vikas.guru.web2app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsSessionToken;
import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;
import app.crypto.ActionHolder;
import app.crypto.LicenseCheckTask;
import app.crypto.LicenseState;
import app.crypto.ShortcutItem;
import com.google.android.material.button.MaterialButton;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import vikas.guru.web2app.config.AppConfig;
import vikas.guru.web2app.feature.bridge.PostMessageConnection;
import vikas.guru.web2app.feature.bridge.TwaMessageBridge;
import vikas.guru.web2app.feature.diagnostics.DiagnosticsActivity;
import vikas.guru.web2app.feature.push.NotificationHistory;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {
  /**
   * The notification permission, granted so the splash step does not stop to ask for it.
   */
  private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startProcess() {
    // Running InitializationProvider triggers the androidx startup initializers registered under
    // this authority.
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
  }

  @Test
  public void firstRunTourNextBackSkipAndGetStarted() {
    // Without a finished tour, the launcher starts OnboardingActivity and finishes itself.
    LauncherActivity launcher = launch(new Intent(Intent.ACTION_MAIN));
    Intent tour = next();
    assertEquals(OnboardingActivity.class.getName(), tour.getComponent().getClassName());
    assertTrue(launcher.isFinishing());

    OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class, tour).setup().get();
    // find returns the first depth-first match. The tests take the first match as the tour's pager
    // and its main button.
    ViewPager2 pager = find(a.getWindow().getDecorView(), ViewPager2.class, null);
    MaterialButton cta = find(a.getWindow().getDecorView(), MaterialButton.class, null);
    // The button moves forward one page, and back moves back one page.
    cta.performClick();
    assertEquals(1, pager.getCurrentItem());
    a.onBackPressed();
    assertEquals(0, pager.getCurrentItem());
    cta.performClick();
    cta.performClick();
    // Two more clicks reach the last page. Advancing the clock lets the button's label change to
    // Get Started.
    idle(1000);
    assertEquals("Get Started", cta.getText().toString());
    // On the last page the button marks the tour done and returns to LauncherActivity.
    cta.performClick();
    assertTrue(OnboardingActivity.Companion.isDone(app));
    assertEquals(LauncherActivity.class.getName(), next().getComponent().getClassName());
    assertTrue(a.isFinishing());

    OnboardingActivity b = Robolectric.buildActivity(OnboardingActivity.class, tour).setup().get();
    b.onBackPressed(); // back on the first page leaves the tour
    assertTrue(b.isFinishing());
    // Leaving the tour with back starts no activity.
    assertNull(next());
    OnboardingActivity c = Robolectric.buildActivity(OnboardingActivity.class, tour).setup().get();
    // Skip also returns to LauncherActivity.
    find(c.getWindow().getDecorView(), TextView.class, "Skip").performClick();
    assertEquals(LauncherActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void afterTourSplashAsksNotificationPermissionThenOpensTester() {
    // With the tour marked done, the launcher takes the splash path.
    OnboardingActivity.Companion.markDone(app);
    LauncherActivity launcher = launch(new Intent(Intent.ACTION_MAIN));
    assertNull(next());
    // The notification permission request is made within 2.5 seconds of launch.
    idle(2500);
    String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
    assertEquals(NOTIFY, asked[0]);
    shadowOf(app).grantPermissions(NOTIFY);
    // A result of 0 is PERMISSION_GRANTED. With no URL in the intent, the launcher then opens
    // TesterActivity.
    launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode, asked, new int[] {0});
    idle(0);
    assertEquals(TesterActivity.class.getName(), next().getComponent().getClassName());
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void urlWithoutTwaProviderGoesToFallback() {
    // The intent carries a data URL, a shortcut URL and a notification URL. The notification URL
    // wins and gets w2a=1 appended.
    Intent started = launchUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/a"))
        .putExtra(LauncherActivity.EXTRA_SHORTCUT_URL, "https://site.example/b")
        .putExtra("extra_notification_url", "https://site.example/c"));
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://site.example/c?w2a=1", started.getDataString());
    // With no package set, the fallback view intent is left for any app that handles the link.
    assertNull(started.getPackage());
  }

  @Test
  public void urlWithCustomTabsBrowserLaunchesTwaWithSession() {
    // With a TWA-capable browser installed, the launch targets its package and carries a Custom
    // Tabs session.
    FakeBrowser browser = FakeBrowser.install(app);
    Intent started = launchUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/a"))
        .putExtra(LauncherActivity.EXTRA_SHORTCUT_URL, "https://site.example/b"));
    // The shortcut URL is chosen over the data URL.
    assertEquals("https://site.example/b?w2a=1", started.getDataString());
    assertEquals(FakeBrowser.PKG, started.getPackage());
    assertTrue(started.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false));
    // The session binder in the extras belongs to the session whose token newSession stored.
    assertNotNull(started.getExtras().getBinder("android.support.customtabs.extra.SESSION"));
    assertNotNull(browser.token);
  }

  @Test
  public void pageMessagesReachTheLaunchSessionCallback() throws Exception {
    new PostMessageConnection().onServiceDisconnected(null); // an earlier test's browser went away
    FakeBrowser browser = FakeBrowser.install(app);
    shadowOf(app).grantPermissions(NOTIFY);
    LauncherActivity launcher = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/a")));
    idle(2500);
    // The callback of the launch intent's session is the one the browser calls with page messages.
    CustomTabsCallback page = CustomTabsSessionToken.getSessionTokenFromIntent(next()).getCallback();
    // The launcher keeps its controller in a private field, which is reached through reflection.
    Field twa = LauncherActivity.class.getDeclaredField("twa");
    twa.setAccessible(true);
    TwaLaunchController controller = (TwaLaunchController) twa.get(launcher);
    String[] resolved = new String[1];
    TwaMessageBridge.INSTANCE.register("req1", payload -> resolved[0] = payload);
    // The channel is not ready until the page acknowledges it.
    assertFalse(controller.isMessageChannelReady());

    // The three message shapes are handled differently. A reply with an id resolves the callback
    // registered under that id. An event is queued for polling under "cb_" plus its name. The
    // ready ack marks the channel ready.
    page.onPostMessage("{\"id\":\"req1\",\"payload\":\"ok\"}", null);
    page.onPostMessage("{\"event\":\"login\",\"payload\":\"x\"}", null);
    page.onPostMessage("{\"type\":\"w2a_ready_ack\"}", null);
    idle(0);
    assertEquals("ok", resolved[0]);
    assertEquals("x", TwaMessageBridge.INSTANCE.pollResponse("cb_login"));
    assertTrue(controller.isMessageChannelReady());

    browser.channel.getCallback().onMessageChannelReady(null); // the messenger's channel to the page opens
    page.onMessageChannelReady(null); // the ready signal goes to the page, not back into the app's own callback
    idle(0);
    // Once both sides are ready, the launcher posts a w2a_ready_native event, which FakeBrowser
    // accepted.
    assertTrue(browser.accepted.toString().contains("\"event\":\"w2a_ready_native\""));
  }

  @Test
  public void testerButtonsReachTwaNotificationAndDiagnostics() {
    TesterActivity tester = Robolectric.buildActivity(TesterActivity.class).setup().get();
    // The version text must contain the version name "6.1.0".
    assertTrue(((TextView) tester.findViewById(vikas.guru.web2app.R.id.versionText)).getText().toString().contains("6.1.0"));
    tester.findViewById(vikas.guru.web2app.R.id.startDemoBtn).performClick();
    Intent demo = next();
    assertEquals(LauncherActivity.class.getName(), demo.getComponent().getClassName());
    // The demo button starts the launcher with the demo URL, and running that intent opens the URL
    // with w2a=1 appended.
    assertEquals("https://site.example/demo?w2a=1", launchUrl(demo).getDataString());

    tester.findViewById(vikas.guru.web2app.R.id.pushProviderBtn).performClick();
    // The push provider button posts one notification, which is recorded under the "tester"
    // provider.
    assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    assertEquals("tester", NotificationHistory.INSTANCE.getAll(app).get(0).optString("provider"));

    tester.findViewById(vikas.guru.web2app.R.id.fabDiagnostics).performClick();
    assertEquals(DiagnosticsActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void licenceServerUnreachableBlocks() throws Exception {
    // LicenseState is static, so it is reset before the check.
    LicenseState.blocked = false;
    String[] blocked = new String[1];
    Activity host = Robolectric.buildActivity(TesterActivity.class).get();
    // The task runs on its own thread and is joined for up to 30 seconds. idle then runs any
    // callbacks it posted to the main thread.
    Thread worker = new Thread(new LicenseCheckTask(host, () -> Unit.INSTANCE, m -> { blocked[0] = m; return Unit.INSTANCE; }, 10));
    worker.start();
    worker.join(30000);
    idle(0);
    assertNotNull(blocked[0]);
    assertTrue(LicenseState.blocked);
    assertFalse(LicenseState.valid);
    // When the licence server cannot be reached, the task blocks the app and records the reason
    // "unreachable".
    assertEquals("unreachable", LicenseState.reason);
  }

  /**
   * This shadow turns the licence check on and pins the expected certificate to "00:11:22".
   * instrumentedPackages lets Robolectric apply the shadow to the app's config class.
   */
  @Implements(AppConfig.class)
  public static class PinnedLicenceConfig {
    @Implementation public boolean getLicenseCheck() { return true; }
    @Implementation public String getExpectedSigningCertSha256() { return "00:11:22"; }
  }

  @Test
  @Config(shadows = PinnedLicenceConfig.class, instrumentedPackages = "vikas.guru.web2app.config")
  public void signingCertPinMismatchBlocks() {
    // The app is signed with a certificate that does not match the pin.
    FakeBrowser.sign(app, app.getPackageName(), "0102");
    LicenseState.blocked = false;
    Intent started = launchUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/a")));
    assertEquals("integrity-failed", LicenseState.reason);
    assertTrue(LicenseState.blocked);
    assertEquals(ActionHolder.INTEGRITY_MESSAGE, ShadowToast.getTextOfLatestToast());
    // A blocked launch opens the portal URL with w2a=1 appended, instead of the requested page.
    assertEquals("https://vendor.example/portal?w2a=1", started.getDataString());
  }

  @Test
  public void shortcutsPublishedAndEmptyLabelRefused() {
    // Two items publish two dynamic shortcuts, identified by "w2a_" plus their index.
    AppShortcuts.INSTANCE.update(app, Arrays.asList(new ShortcutItem("Pricing for every plan", "https://site.example/pricing"),
        new ShortcutItem("Account", "https://site.example/account")));
    List<ShortcutInfo> list = shortcuts();
    assertEquals(2, list.size());
    // The returned order is not relied on, so the first shortcut is picked by its id.
    ShortcutInfo first = list.get(0).getId().equals("w2a_0") ? list.get(0) : list.get(1);
    // The short label is cut to 18 characters: "Pricing for every " is exactly the first 18
    // characters of the label.
    assertEquals("Pricing for every ", first.getShortLabel().toString());
    Intent open = first.getIntent();
    assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("https://site.example/pricing", open.getStringExtra(LauncherActivity.EXTRA_SHORTCUT_URL));

    // An update containing an empty label is refused, and the two earlier shortcuts remain.
    AppShortcuts.INSTANCE.update(app, Collections.singletonList(new ShortcutItem("", "https://site.example/x")));
    assertEquals(2, shortcuts().size());
  }

  private List<ShortcutInfo> shortcuts() {
    return app.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts();
  }

  /**
   * Grants notification permission so the splash does not stop to ask. It then waits 2.5 seconds,
   * checks the launcher finished and returns the activity it started.
   */
  private Intent launchUrl(Intent intent) {
    shadowOf(app).grantPermissions(NOTIFY);
    LauncherActivity launcher = launch(intent);
    idle(2500);
    assertTrue(launcher.isFinishing());
    return next();
  }

  private LauncherActivity launch(Intent intent) {
    // The class is set on the intent, so callers can pass bare intents.
    return Robolectric.buildActivity(LauncherActivity.class, intent.setClass(app, LauncherActivity.class)).setup().get();
  }

  private Intent next() {
    // Returns null when no activity was started since the last call.
    return shadowOf(app).getNextStartedActivity();
  }

  private static void idle(long ms) {
    // Runs main-looper tasks due within ms. idle(0) runs only tasks that are already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View v, Class<T> type, String text) {
    // text is compared only when given, and then type must be TextView or a subclass, because of
    // the cast.
    if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return (T) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T found = find(((ViewGroup) v).getChildAt(i), type, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
