/*
 * Keeps received notifications as one JSON array string in a private preferences file. New entries
 * are appended, so index 0 is the oldest and the last index the newest. Each entry starts with
 * read set to false, and markRead and markLatestUnreadAsRead set it to true. getUnreadCount
 * supplies the number BadgeManager shows. Mutating methods are synchronized on the singleton;
 * getAll and getUnreadCount read without the lock.
 */
package vikas.guru.web2app.feature.push;

import android.content.Context;
import android.content.SharedPreferences;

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

/**
 * Stores received push notifications in SharedPreferences together with
 * their read state, keeping at most `AppConfig.notifHistorySize` entries.
 */
public final class NotificationHistory {
    public static final NotificationHistory INSTANCE = new NotificationHistory();
    private static final String KEY_HISTORY = "history";
    private static final String PREFS = "web2app_notif_history";

    private NotificationHistory() {
    }

    public final synchronized void record(Context context, String title, String body, String url, String image, String provider) {
        try {
            // A size of zero or less turns recording off and leaves the existing history
            // untouched.
            if (AppConfig.INSTANCE.getNotifHistorySize() <= 0) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            JSONArray arr;
            try {
                // Unparseable stored history is replaced by an empty array, so old entries are
                // lost on the next write.
                arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            } catch (Exception e) {
                arr = new JSONArray();
            }
            JSONObject entry = new JSONObject();
            entry.put("title", title);
            entry.put("body", body);
            entry.put("url", url != null ? url : "");
            entry.put("image", image != null ? image : "");
            entry.put("provider", provider);
            entry.put("time", System.currentTimeMillis());
            entry.put("read", false);
            arr.put(entry);
            // The limit is read again on each pass. With a limit of 3 and three stored entries,
            // adding a fourth removes index 0 and keeps the three newest.
            while (arr.length() > AppConfig.INSTANCE.getNotifHistorySize()) {
                arr.remove(0);
            }
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final List<JSONObject> getAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            IntRange indices = RangesKt.until(0, arr.length());
            ArrayList<JSONObject> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            IntIterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                list.add(arr.getJSONObject(iterator.nextInt()));
            }
            return list;
        } catch (Exception e) {
            return EmptyList.INSTANCE;
        }
    }

    public final synchronized void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_HISTORY).apply();
    }

    public final int getUnreadCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = 0;
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                // An entry without a read key counts as unread; any parse failure makes the method
                // return 0.
                if (!arr.getJSONObject(i).optBoolean("read", false)) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public final synchronized void markRead(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            // Out-of-range indices return without writing; indices follow getAll order, with 0 as
            // the oldest.
            if (index < 0 || index >= arr.length()) {
                return;
            }
            // The flag changes only in the parsed copy, so the write back below is what keeps it.
            arr.getJSONObject(index).put("read", true);
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
        } catch (Exception e) {
        }
    }

    // Marks the newest unread entry as read.
    public final synchronized void markLatestUnreadAsRead(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            // Walks back from the newest entry and stops at the first unread one; with read flags
            // [false, false, true], index 1 is marked.
            int i = arr.length() - 1;
            while (-1 < i) {
                if (!arr.getJSONObject(i).optBoolean("read", false)) {
                    arr.getJSONObject(i).put("read", true);
                    prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
                    return;
                } else if (i == 0) {
                    return;
                } else {
                    i--;
                }
            }
        } catch (Exception e) {
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
