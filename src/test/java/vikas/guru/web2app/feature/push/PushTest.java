/*
 * Exercises the push feature under Robolectric. It covers FCM messages through
 * AppMessagingService, other push SDKs' notifications through PushDelegationService, direct
 * posting through NotificationBuilder, and the Open and Dismiss actions through
 * NotificationActionReceiver. It also checks the NotificationHistory and NotificationAnalytics
 * stores that these paths write to. Results are read from the shadow NotificationManager, the
 * stores, the intents saved inside PendingIntents and the recorded badge broadcasts. A
 * notification with an image URL is posted from a download thread, so tests poll with awaitPosted
 * before inspecting notifications. Network use is observed through a local HttpServer, an
 * unreachable loopback port, or a temporary ProxySelector that records the requested URI.
 */
package vikas.guru.web2app.feature.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import vikas.guru.web2app.R;
import vikas.guru.web2app.launch.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final NotificationHistory history = NotificationHistory.INSTANCE;
    private final NotificationAnalytics analytics = NotificationAnalytics.INSTANCE;

    /**
     * Both stores append in recording order, so the last element is the newest entry. An empty
     * list throws.
     */
    private JSONObject last(List<JSONObject> list) { return list.get(list.size() - 1); }

    /** Notifications with an image URL are posted from the download thread. */
    private List<Notification> awaitPosted(int count) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds. It returns whatever has been
        // posted even if the count was not reached, so a short list surfaces in the caller's
        // assertions instead of hanging.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < count; i++) Thread.sleep(25);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Returns the Intent Robolectric kept when the PendingIntent was created, so a notification's
     * content or action intent can be replayed directly.
     */
    private Intent saved(PendingIntent pi) { return shadowOf(pi).getSavedIntent(); }

    /** The latest launcher badge broadcast of BadgeManager. */
    private Intent lastBadge() {
        // Every broadcast is scanned and the last match is kept, giving the most recent badge
        // count. The result is null if no badge broadcast was sent.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void fcmMessageIsShownAndTokenIsRegistered() throws Exception {
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);
        Bundle msg = new Bundle(); // as FCM delivers a notification message with data
        msg.putString("gcm.n.e", "1");
        msg.putString("gcm.notification.title", "Sale");
        msg.putString("gcm.notification.body", "Half price");
        // Several link and image keys are set together. The assertions below show that click_url
        // is chosen over the notification link and "link", and image_url over "picture".
        msg.putString("gcm.notification.link", "https://site.example/own");
        msg.putString("click_url", "https://site.example/click");
        msg.putString("link", "https://site.example/link");
        msg.putString("image_url", "http://127.0.0.1:1/a.png"); // nothing listens: download fails
        msg.putString("picture", "http://127.0.0.1:1/b.png");
        service.onMessageReceived(new RemoteMessage(msg));
        // The history entry is readable at once, while the notification itself still needs
        // awaitPosted because of the image download.
        JSONObject entry = last(history.getAll(app));
        assertEquals("https://site.example/click", entry.getString("url"));
        assertEquals("http://127.0.0.1:1/a.png", entry.getString("image"));
        Notification n = awaitPosted(1).get(0); // plain text after the failed download
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("fcm", entry.getString("provider"));

        Bundle data = new Bundle();
        // A data message with a title but no body is not recorded, so the history still holds one
        // entry.
        data.putString("title", "No body");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, history.getAll(app).size()); // dropped
        data = new Bundle();
        // "message" is taken as the body and "link" as the URL. With no title, the app name is
        // used.
        data.putString("message", "Body only");
        data.putString("link", "https://site.example/l");
        service.onMessageReceived(new RemoteMessage(data));
        entry = last(history.getAll(app));
        assertEquals(app.getString(R.string.app_name), entry.getString("title"));
        assertEquals("Body only", entry.getString("body"));
        assertEquals("https://site.example/l", entry.getString("url"));

        // The registration POST goes to https://site.example, which cannot be served here with
        // TLS: a proxy selector sees the request being made (to a proxy that refuses it).
        List<URI> asked = Collections.synchronizedList(new ArrayList<>());
        // The default selector is saved and restored in finally, so the recording selector does
        // not leak into later tests.
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                asked.add(uri);
                // Each request is sent through a proxy on a loopback port that refuses
                // connections, so the POST fails after its URI has been recorded.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // Connection failures are ignored, because only the URI passed to select is checked.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            service.onNewToken("tok-1");
            // Registration does not finish within onNewToken, so the test polls for up to about 5
            // seconds until the selector has been asked.
            for (int i = 0; i < 200 && asked.isEmpty(); i++) Thread.sleep(25);
        } finally {
            ProxySelector.setDefault(old);
        }
        // The token is registered at the site's host under /api/v1/fcm/register.
        assertEquals(URI.create("https://site.example/api/v1/fcm/register"), asked.get(0));
    }

    @Test
    public void browserNotificationsAreDelegated() throws Exception {
        PushDelegationService service = Robolectric.setupService(PushDelegationService.class);
        // Each notification carries the extras layout of a different push SDK. The service
        // classifies it by those extras and records it under its own provider name.
        Notification oneSignal = new Notification();
        oneSignal.extras.putString("android.title", "Deal");
        oneSignal.extras.putCharSequence("android.text", "short");
        oneSignal.extras.putCharSequence("android.bigText", "the long text");
        // The top-level "u" and "i" of the custom JSON are chosen over the blank "u" and the
        // launch URLs under data and at the top level. "android.bigText" is chosen over
        // "android.text" as the body.
        oneSignal.extras.putString("custom", "{\"u\":\"https://site.example/u\",\"i\":\"http://127.0.0.1:1/i.png\","
                + "\"data\":{\"u\":\" \",\"launch_url\":\"https://site.example/lu\"}}");
        oneSignal.extras.putString("launch_url", "https://site.example/later");
        oneSignal.extras.putString("icon", " ");
        // A true return means the service took the notification over.
        assertTrue(service.onNotifyNotificationWithChannel("tag", 7, oneSignal, "ch"));
        Notification firebase = new Notification();
        Bundle data = new Bundle();
        data.putString("click_url", "https://site.example/fb");
        // A notification of this shape carries its click URL inside a nested "data" bundle.
        firebase.extras.putBundle("data", data);
        service.onNotifyNotificationWithChannel("tag", 8, firebase, "ch");
        Notification pushwoosh = new Notification();
        // The pw_title key marks this one as Pushwoosh, and its URL is taken from subText.
        pushwoosh.extras.putString("pw_title", "x");
        pushwoosh.extras.putString("android.subText", "https://site.example/sub");
        service.onNotifyNotificationWithChannel("tag", 9, pushwoosh, "ch");
        Notification plain = new Notification();
        // A subText that is not a URL gives no link, and extras with no known keys fall back to
        // the web_push provider.
        plain.extras.putString("android.subText", "see site.example");
        service.onNotifyNotificationWithChannel("tag", 10, plain, "ch");

        List<JSONObject> all = history.getAll(app);
        // Each row lists title, body, provider, url and image in delivery order. A missing title
        // becomes the app name, and other missing fields read as empty strings.
        String[][] expected = {
                {"Deal", "the long text", "onesignal", "https://site.example/u", "http://127.0.0.1:1/i.png"},
                {app.getString(R.string.app_name), "", "firebase_web", "https://site.example/fb", ""},
                {app.getString(R.string.app_name), "", "pushwoosh", "https://site.example/sub", ""},
                {app.getString(R.string.app_name), "", "web_push", "", ""}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject e = all.get(i);
            assertArrayEquals(expected[i], new String[]{e.getString("title"), e.getString("body"),
                    e.getString("provider"), e.getString("url"), e.getString("image")});
        }
        // The OneSignal entry has an image URL, so its notification comes from the download
        // thread. Waiting for all four avoids reading notification 7 before it is posted.
        awaitPosted(4);
        // The group key is "notif_group_" plus the provider, so one provider's notifications stack
        // together.
        assertEquals("notif_group_onesignal", shadowOf(nm).getNotification(7).getGroup());
    }

    @Test
    public void builderPostsPlainOrBigPictureAndUpdatesStores() throws Exception {
        // An 8 by 8 PNG served locally gives the builder a real image to download for the
        // big-picture path.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back below with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            // Notification 41 has no image and is posted as big text. Notification 42 has an image
            // URL and is posted as a big picture once the download completes. The last two
            // arguments are the provider and the notification id.
            NotificationBuilder.INSTANCE.show(app, "Plain", "B", "https://site.example/a", null, "tester", 41);
            NotificationBuilder.INSTANCE.show(app, "Pic", "B", "https://site.example/b",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png", "tester", 42);
            awaitPosted(2);
        } finally {
            // The server stops at once, because awaitPosted has already waited for the download.
            server.stop(0);
        }
        // Posting creates the SOUND channel with high importance and the app's raw notification
        // sound.
        NotificationChannel channel = nm.getNotificationChannel(NotificationChannels.SOUND);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("android.resource://" + app.getPackageName() + "/raw/notification", channel.getSound().toString());

        Notification plain = shadowOf(nm).getNotification(41);
        assertEquals(NotificationChannels.SOUND, plain.getChannelId());
        assertEquals("notif_group_tester", plain.getGroup());
        assertEquals("Open", plain.actions[0].title.toString());
        assertEquals("Dismiss", plain.actions[1].title.toString());
        // The content intent carries the target page under extra_notification_url.
        assertEquals("https://site.example/a", saved(plain.contentIntent).getStringExtra("extra_notification_url"));
        assertEquals(Notification.BigTextStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification pic = shadowOf(nm).getNotification(42);
        assertEquals(Notification.BigPictureStyle.class.getName(), pic.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Dismiss", pic.actions[1].title.toString());

        assertEquals("Pic", last(history.getAll(app)).getString("title"));
        JSONObject event = last(analytics.getEvents(app));
        assertEquals("notif_delivered", event.getString("event"));
        assertEquals("tester", event.getString("provider"));
        // Two unread entries were recorded, so the latest badge broadcast carries 2.
        Intent badge = lastBadge();
        assertEquals(2, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void openAndDismissButtons() throws Exception {
        NotificationBuilder.INSTANCE.show(app, "One", "B", "https://site.example/1", null, "tester", 1);
        NotificationBuilder.INSTANCE.show(app, "Two", "B", "https://site.example/2", null, "tester", 2);
        NotificationActionReceiver receiver = new NotificationActionReceiver();
        // actions[0] is Open. Replaying it for notification 2 marks history entry 1 as read,
        // launches LauncherActivity with that URL and logs a click.
        receiver.onReceive(app, saved(shadowOf(nm).getNotification(2).actions[0].actionIntent));
        List<JSONObject> all = history.getAll(app);
        assertFalse(all.get(0).getBoolean("read"));
        assertTrue(all.get(1).getBoolean("read"));
        // One of the two entries is still unread, so the badge drops to 1.
        assertEquals(1, lastBadge().getIntExtra("badge_count", -1));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("https://site.example/2", launched.getStringExtra("extra_notification_url"));
        JSONObject click = last(analytics.getEvents(app));
        assertEquals("notif_clicked", click.getString("event"));
        assertEquals("https://site.example/2", click.getString("url"));

        // actions[1] is Dismiss. On notification 1 it cancels the notification and marks its entry
        // read, leaving nothing unread.
        receiver.onReceive(app, saved(shadowOf(nm).getNotification(1).actions[1].actionIntent));
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(0, history.getUnreadCount(app));
        assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
    }

    @Test
    public void historyStore() {
        // 52 records exceed the cap of 50, so t0 and t1 are trimmed and t2 becomes index 0.
        for (int i = 0; i < 52; i++) history.record(app, "t" + i, "b", null, null, "p");
        List<JSONObject> all = history.getAll(app);
        assertEquals(50, all.size()); // notifHistorySize, oldest trimmed first
        assertEquals("t2", all.get(0).optString("title"));
        // A null URL reads back as an empty string.
        assertEquals("", all.get(0).optString("url"));
        // markRead takes an index into getAll's list. 50 is one past the last index.
        history.markRead(app, 0);
        history.markRead(app, 50); // out of range: ignored
        // This marks the newest unread entry, index 49. Entries 0 and 49 are then read, leaving 48
        // of 50 unread.
        history.markLatestUnreadAsRead(app);
        all = history.getAll(app);
        assertTrue(all.get(0).optBoolean("read") && all.get(49).optBoolean("read"));
        assertFalse(all.get(48).optBoolean("read"));
        assertEquals(48, history.getUnreadCount(app));
        history.clear(app);
        assertTrue(history.getAll(app).isEmpty());

        // The history is a JSON array under "history" in the web2app_notif_history preferences.
        // Malformed JSON there must read as empty rather than throw.
        app.getSharedPreferences("web2app_notif_history", 0).edit().putString("history", "[{oops").commit();
        assertTrue(history.getAll(app).isEmpty());
        assertEquals(0, history.getUnreadCount(app));
        history.record(app, "fresh", "b", "u", "i", "p"); // the corrupt list is replaced
        assertEquals(List.of("fresh"), titles(history.getAll(app)));
    }

    @Test
    public void analyticsStore() {
        // Malformed JSON in the analytics preferences also reads as no events.
        app.getSharedPreferences("web2app_notif_analytics", 0).edit().putString("events", "not json").commit();
        assertTrue(analytics.getEvents(app).isEmpty());
        // 201 events against a cap of 200 drop d0, so d1 comes first and the click comes last.
        for (int i = 0; i < 200; i++) analytics.trackDelivered(app, "d" + i, null, "p");
        analytics.trackClicked(app, "c", "https://site.example/c", "p");
        List<JSONObject> events = analytics.getEvents(app);
        assertEquals(200, events.size()); // capped, oldest dropped
        assertEquals("d1", events.get(0).optString("title"));
        assertEquals("notif_clicked", last(events).optString("event"));
    }

    /**
     * Collects titles in list order, using "" for an entry without one.
     */
    private static List<String> titles(List<JSONObject> list) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : list) out.add(o.optString("title"));
        return out;
    }
}
