package vikas.guru.web2app.feature.bridge;

import static android.os.VibrationEffect.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.*;
import android.hardware.camera2.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.CalendarContract;
import android.support.customtabs.*;
import android.view.Window;
import android.view.WindowManager;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.work.*;
import androidx.work.testing.*;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import vikas.guru.web2app.feature.scanner.QrScannerActivity;
import vikas.guru.web2app.launch.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class TwaBridgeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> page = new ArrayList<>(); // "event=payload" as the page receives them

    @Before
    public void browser() throws Exception {
        // Plays the browser's end of the postMessage channel and records what reaches the page.
        ICustomTabsService svc = (ICustomTabsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICustomTabsService.class}, (p, m, a) -> {
                    // The handler treats every call as postMessage and takes the JSON message from
                    // the second argument; a message without event or payload makes getString
                    // throw.
                    JSONObject j = new JSONObject((String) a[1]);
                    page.add(j.getString("event") + "=" + j.getString("payload"));
                    // 0 is CustomTabsService.RESULT_SUCCESS, so every send counts as accepted.
                    return 0;
                });
        // The constructor is not public, hence reflection.
        Constructor<CustomTabsSession> c = CustomTabsSession.class.getDeclaredConstructor(ICustomTabsService.class,
                ICustomTabsCallback.class, ComponentName.class, PendingIntent.class);
        c.setAccessible(true);
        TwaPostMessenger.session = c.newInstance(svc, null, new ComponentName("browser", "B"), null);
        TwaPostMessenger.channelReady = true;
        TwaMessageBridge.INSTANCE.reset();
    }

    @After
    public void noBrowser() {
        TwaPostMessenger.session = null;
        TwaPostMessenger.channelReady = false;
    }

    private TwaBridgeActivity open(String uri) {
        // setup() runs the activity up to resume, where the command runs; idling the main looper
        // then drains the work it posted.
        TwaBridgeActivity a = Robolectric.buildActivity(TwaBridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static String played() throws Exception { // segments of the last effect played (no public getter at sdk 35)
        // Reads a private static field of ShadowVibrator, so this breaks if Robolectric renames
        // it.
        Field f = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        f.setAccessible(true);
        return f.get(null).toString();
    }

    private Intent next() {
        // Pops the next started activity, so each call consumes one intent in start order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void feedbackPlaysEachHapticTypeClampedVibrationAndCelebration() throws Exception {
        ShadowVibrator v = shadowOf(app.getSystemService(Vibrator.class));
        String[] types = {"success", "heavy", "medium", "light"};
        // Effects line up with types by index: success gets a double click, heavy a heavy click,
        // medium a click and light a tick.
        int[] effects = {EFFECT_DOUBLE_CLICK, EFFECT_HEAVY_CLICK, EFFECT_CLICK, EFFECT_TICK};
        for (int i = 0; i < types.length; i++) {
            open("web2app://haptic?type=" + types[i]);
            // Effects are compared as text: the recorded segments must appear inside the
            // predefined effect's toString.
            assertTrue(types[i], createPredefined(effects[i]).toString().contains(played()));
        }
        open("web2app://haptic?type=warning");
        // warning plays a pattern of no delay, 40 ms on, 60 ms off and 40 ms on.
        assertArrayEquals(new long[]{0, 40, 60, 40}, v.getPattern());
        open("web2app://haptic?type=error");
        // error plays three 50 ms pulses separated by 50 ms gaps.
        assertArrayEquals(new long[]{0, 50, 50, 50, 50, 50}, v.getPattern());
        open("web2app://vibrate?ms=5000");
        // Durations are clamped: 5000 ms comes out as 2000, and 0 is raised to 1.
        assertEquals(2000, v.getMilliseconds());
        open("web2app://vibrate?ms=0");
        assertEquals(1, v.getMilliseconds());
        open("web2app://celebrate");
        // celebrate ends on a 30 ms vibration.
        assertEquals(30, v.getMilliseconds());
    }

    @Test
    public void intentCommandsStartTheirActivities() {
        open("web2app://share?text=hello");
        // share starts a chooser; the send intent carrying the text sits in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        // The calendar fields travel as the extras title, description, eventLocation, beginTime
        // and endTime on an intent whose data is the events URI.
        open("web2app://calendar?title=T&desc=D&location=L&start=1000&end=2000");
        Intent ev = next();
        assertEquals(CalendarContract.Events.CONTENT_URI, ev.getData());
        assertEquals("T D L 1000 2000", ev.getStringExtra("title") + " " + ev.getStringExtra("description") + " "
                + ev.getStringExtra("eventLocation") + " " + ev.getLongExtra("beginTime", 0) + " " + ev.getLongExtra("endTime", 0));
        // %40 in the query decodes to @ before it reaches the email extra.
        open("web2app://contact?name=Ann&phone=123&email=a%40b.c");
        Intent ct = next();
        assertEquals("Ann 123 a@b.c", ct.getStringExtra("name") + " " + ct.getStringExtra("phone") + " " + ct.getStringExtra("email"));
        // open relaunches LauncherActivity with the decoded URL as data.
        open("web2app://open?url=https%3A%2F%2Fsite.example%2Fx");
        Intent re = next();
        assertEquals(LauncherActivity.class.getName(), re.getComponent().getClassName());
        assertEquals("https://site.example/x", re.getDataString());
        // The provider value GitHub leads to the GitHub login page.
        open("web2app://sociallogin?provider=GitHub");
        assertEquals("https://github.com/login", next().getDataString());
        open("web2app://pay?url=https%3A%2F%2Fpay.example%2Fc"); // licence check is off as configured
        assertEquals("https://pay.example/c", next().getDataString());
        // scanqr starts QrScannerActivity and passes mode as scan_mode and the page's callback id
        // as cb.
        open("web2app://scanqr?mode=qr&cb=q1");
        Intent qr = next();
        assertEquals(QrScannerActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("qr", qr.getStringExtra("scan_mode"));
        assertEquals("q1", qr.getStringExtra("cb")); // the scanner answers the page's callback
    }

    @Test
    public void mapsAndRateFallBackToTheWeb() {
        // With activity checking on, starting an intent that resolves nowhere throws, so only the
        // intents registered below can open.
        shadowOf(app).checkActivities(true);
        String pkg = app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "B";
        // At first only the web URLs resolve, so maps and rate must fall back to them.
        for (String url : new String[]{"https://maps.google.com/?q=cafe%20one", "https://play.google.com/store/apps/details?id=" + pkg})
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        open("web2app://maps?q=cafe%20one");
        assertEquals("https://maps.google.com/?q=cafe%20one", next().getDataString());
        open("web2app://rate");
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, next().getDataString());
        // Once geo: resolves, maps prefers it over the web URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=cafe%20one")), browser);
        open("web2app://maps?q=cafe%20one");
        assertEquals("geo:0,0?q=cafe%20one", next().getDataString());
    }

    @Test
    public void locationAsksPermissionThenPostsTheFix() {
        TwaBridgeActivity a = open("web2app://location?cb=loc1");
        // location asks for fine location and waits for the answer instead of finishing.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(a.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // Permission is granted and GPS is enabled before the result arrives, so the activity can
        // start listening.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Delivers the grant straight to the activity, as the system would.
        a.onRequestPermissionsResult(78, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.345678);
        fix.setLongitude(76.54321);
        lm.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Latitude 12.345678 is rounded to five decimals, giving 12.34568, and longitude 76.54321
        // is unchanged. The position goes first to the location event and then to the callback
        // loc1, after which the activity finishes.
        assertEquals(Arrays.asList("location=12.34568,76.54321", "loc1=12.34568,76.54321"), page);
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationReportsDenialAndLocationOff() {
        TwaBridgeActivity a = open("web2app://location?cb=l1");
        // Denial shows a toast and posts location_error plus l1=denied.
        a.onRequestPermissionsResult(78, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location permission denied"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // With permission held but both the GPS and network providers off, the second request
        // finishes at once with a toast, a location_error message and l2=no fix.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(open("web2app://location?cb=l2").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location is off"));
        assertEquals(Arrays.asList("location_error=permission denied", "l1=denied",
                "location_error=location services off", "l2=no fix"), page);
    }

    @Test
    public void torchSwitchesTheFlashCamera() {
        open("web2app://torch?on=1");
        // With no camera registered, torch shows a toast instead.
        assertEquals("No flashlight on this device.", ShadowToast.getTextOfLatestToast());
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A camera counts as a flashlight only when FLASH_INFO_AVAILABLE is true.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager cm = shadowOf(app.getSystemService(CameraManager.class));
        cm.addCamera("0", flash);
        open("web2app://torch?on=1");
        assertTrue(cm.getTorchMode("0"));
        open("web2app://torch?on=0");
        assertFalse(cm.getTorchMode("0"));
    }

    @Test
    public void toastAndNotifyBehindTheNotificationPermission() {
        open("web2app://toast?msg=Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        open("web2app://notify?title=T&body=B");
        // Without POST_NOTIFICATIONS nothing is posted.
        assertEquals(0, nm.getAllNotifications().size());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        open("web2app://notify?title=T&body=B");
        assertEquals("T", nm.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The history holds one entry after two notify commands, so the blocked one was not
        // recorded.
        assertEquals(1, vikas.guru.web2app.feature.push.NotificationHistory.INSTANCE.getAll(app).size());
    }

    @Test
    public void windowCommandsAnswerTheirCallbacks() {
        // settheme makes the status bar opaque: #112233 becomes 0xFF112233.
        assertEquals(0xFF112233, open("web2app://settheme?color=%23112233").getWindow().getStatusBarColor());
        Window w = open("web2app://dynamictheme?color=%23112233").getWindow();
        // dynamictheme gives the status bar alpha 0xD8, which is 216 of 255, and gives the
        // navigation bar the opaque color.
        assertEquals(0xD8112233, w.getStatusBarColor());
        assertEquals(0xFF112233, w.getNavigationBarColor());
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        // enable sets FLAG_SECURE and answers true; disable clears it and answers false.
        assertNotEquals(0, open("web2app://screenshot?action=enable&cb=s1").getWindow().getAttributes().flags & secure);
        assertEquals(0, open("web2app://screenshot?action=disable&cb=s2").getWindow().getAttributes().flags & secure);
        // With no action given, FLAG_SECURE is set and the answer is true.
        assertNotEquals(0, open("web2app://screenshot?cb=s3").getWindow().getAttributes().flags & secure);
        open("web2app://kiosk?action=on&cb=k");
        // kiosk and pip are checked only through their callbacks, k=on and p=true.
        open("web2app://pip?url=v&cb=p");
        assertEquals(Arrays.asList("s1=true", "s2=false", "s3=true", "k=on", "p=true"), page);
    }

    @Test
    public void downloadEnqueuesIntoDownloads() {
        // Uri.encode keeps the inner query x=1 inside the url parameter, and the request carries
        // the URL unchanged.
        open("web2app://download?url=" + Uri.encode("https://h.example/f/report.pdf?x=1"));
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getRequestCount());
        assertEquals("https://h.example/f/report.pdf?x=1", shadowOf(dm.getRequest(0)).getUri().toString());
    }

    @Test
    public void backgroundSyncStartsStopsAndSyncsNow() throws Exception {
        // SynchronousExecutor runs work inline, so work states are settled when read.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager wm = WorkManager.getInstance(app);
        open("web2app://backgroundsync?action=start");
        // start enqueues unique work named w2a_background_sync, stop cancels that same work, and
        // sync_now runs separate unique work that has already succeeded when checked.
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("w2a_background_sync").get().get(0).getState());
        open("web2app://backgroundsync?action=stop");
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfosForUniqueWork("w2a_background_sync").get().get(0).getState());
        open("web2app://backgroundsync?action=sync_now");
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork("w2a_background_sync_now").get().get(0).getState());
    }

    @Test
    public void setShortcutsPublishesAtMostFourValidItems() {
        // Of six items, the second has a blank label and is dropped, leaving A to E; only the
        // first four are published, so E is cut.
        String items = "[{\"label\":\"A\",\"url\":\"https://s/a\"},{\"label\":\" \",\"url\":\"https://s/x\"},{\"label\":\"B\",\"url\":\"https://s/b\"},"
                + "{\"label\":\"C\",\"url\":\"https://s/c\"},{\"label\":\"D\",\"url\":\"https://s/d\"},{\"label\":\"E\",\"url\":\"https://s/e\"}]";
        open("web2app://setshortcuts?items=" + Uri.encode(items));
        // TreeSet sorts the labels, so the publishing order does not matter.
        Set<String> labels = new TreeSet<>();
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) labels.add(s.getShortLabel().toString());
        assertEquals("[A, B, C, D]", labels.toString());
    }

    @Test
    public void statsDeviceInfoAndPageThemeGoToTheCallback() throws Exception {
        // A local HTTP server on a free port serves a page whose theme-color meta tag extracttheme
        // should read.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] html = "<html><head><meta name=\"theme-color\" content=\"#1A2B3C\"></head></html>".getBytes();
            x.sendResponseHeaders(200, html.length);
            x.getResponseBody().write(html);
            x.close();
        });
        server.start();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY); // a comma decimal separator must not reach the stats JSON
            open("web2app://perfstats?cb=ps");
            open("web2app://deviceinfo?cb=di");
            open("web2app://extracttheme?cb=et&url=" + Uri.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            // The answers arrive asynchronously, so this polls up to 100 times at 50 ms intervals,
            // about five seconds, until three messages are in.
            for (int i = 0; i < 100 && page.size() < 3; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Restores the default locale and stops the server even if a command throws.
            Locale.setDefault(locale);
            server.stop(0);
        }
        // substring(3) strips the "ps=" and "di=" prefixes. The stats JSON must parse with a dot
        // as the decimal separator, and fps is 0.0 here.
        assertEquals(0.0, new JSONObject(page.get(0).substring(3)).getDouble("fps"), 0);
        assertEquals(app.getPackageName(), new JSONObject(page.get(1).substring(3)).getString("package"));
        // The theme color comes back exactly as written in the page.
        assertEquals("et=#1A2B3C", page.get(2));
    }
}
