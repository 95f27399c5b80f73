/*
 * Appends JSON event records for delivered and clicked notifications to one JSON array string in a
 * private preferences file, and returns or clears them on request. Records hold event, title, url,
 * provider and a millisecond timestamp. logEvent and clear are synchronized on the singleton, so
 * two read-modify-write cycles cannot interleave and lose an event. trackClicked forwards to
 * AnalyticsManager only when given an Activity.
 */
package vikas.guru.web2app.feature.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

import vikas.guru.web2app.config.AppConfig;
import vikas.guru.web2app.feature.AnalyticsManager;

/**
 * Notification-specific analytics logger. Logs delivered and clicked
 * notifications to a dedicated SharedPreferences store (last 200 events),
 * and reports clicks to [AnalyticsManager] when analytics is enabled.
 */
public final class NotificationAnalytics {
    public static final NotificationAnalytics INSTANCE = new NotificationAnalytics();
    private static final String PREFS = "web2app_notif_analytics";

    private NotificationAnalytics() {
    }

    public final void trackDelivered(Context context, String title, String url, String provider) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "notif_delivered");
            event.put("title", title);
            // A null url is stored as an empty string so the key is always present; org.json put
            // with a null value would remove the key instead.
            event.put("url", url != null ? url : "");
            event.put("provider", provider);
            event.put("time", System.currentTimeMillis());
            logEvent(context, event);
        } catch (Throwable t) {
            // JSONObject.put declares JSONException, which is rethrown unchecked here.
            throw sneakyThrow(t);
        }
    }

    public final void trackClicked(Context context, String title, String url, String provider) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "notif_clicked");
            event.put("title", title);
            event.put("url", url != null ? url : "");
            event.put("provider", provider);
            event.put("time", System.currentTimeMillis());
            logEvent(context, event);
            // The inner try stops an analytics failure from escaping after the click record has
            // already been written.
            try {
                if (AppConfig.INSTANCE.getAnalytics()) {
                    AnalyticsManager manager = AnalyticsManager.INSTANCE;
                    // Application or service contexts are not Activities, so they skip the
                    // analytics report.
                    Activity act = context instanceof Activity ? (Activity) context : null;
                    if (act != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("url", url != null ? url : "");
                        bundle.putString("provider", provider);
                        manager.logEvent(act, "notification_click", bundle);
                    }
                }
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private final synchronized void logEvent(Context context, JSONObject event) {
        JSONArray events;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            String existing = prefs.getString("events", "[]");
            // Stored data that cannot be parsed is replaced by a fresh array, and the old events
            // are discarded.
            events = new JSONArray(existing);
        } catch (Exception e) {
            events = new JSONArray();
        }
        events.put(event);
        // Drops from the front, oldest first; with 201 events index 0 is removed and the newest
        // 200 remain.
        while (events.length() > 200) {
            events.remove(0);
        }
        // apply writes to disk later, but the in-memory preferences already hold the new string
        // for the next read.
        prefs.edit().putString("events", events.toString()).apply();
    }

    public final List<JSONObject> getEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray events = new JSONArray(prefs.getString("events", "[]"));
            // Indices run from 0 up to length, excluding length. Any element that is not an object
            // throws, and the whole result then becomes an empty list.
            IntRange indices = RangesKt.until(0, events.length());
            ArrayList<JSONObject> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            IntIterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                list.add(events.getJSONObject(iterator.nextInt()));
            }
            return list;
        } catch (Exception e) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Shares the lock with logEvent, so a clear cannot be overwritten by a write already in
     * progress.
     */
    public final synchronized void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("events").apply();
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
