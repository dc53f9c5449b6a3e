/*
 * Stores at most one heartbeat date per UTC day across all user agents and reads them back.
 * storeHeartbeat is gated by the last-used-date entry, which both it and postHeartbeatCleanUp set.
 * getAllHeartbeats and deleteAllHeartbeats treat only string-set entries as heartbeats, so the two
 * bookkeeping entries, a string and a long, survive a delete. All methods are synchronized on the
 * instance and write with commit, so each change is stored before the call returns.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps heartbeats in the SharedPreferences "FirebaseHeartBeat" + key: for each user agent, a set
 * of the UTC dates (yyyy-MM-dd) it was seen on, beside two bookkeeping entries.
 */
class HeartbeatStorage {
    private static final String GLOBAL = "fire-global";
    private static final String LAST_USED_DATE = "last-used-date";

    private final SharedPreferences prefs;

    HeartbeatStorage(Context context, String key) {
        this.prefs = context.getSharedPreferences("FirebaseHeartBeat" + key, Context.MODE_PRIVATE);
    }

    private static String formatDate(long millis) {
        // A fixed locale and the UTC zone keep the date text the same on every device and in every
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Adds the day of millis to the user agent's dates, unless that day was already used.
     */
    synchronized void storeHeartbeat(long millis, String userAgent) {
        String date = formatDate(millis);
        // The gate is shared by all user agents. For example, two calls on the same UTC day store
        // the first and drop the second, even when the second is for another agent.
        if (date.equals(prefs.getString(LAST_USED_DATE, ""))) {
            return;
        }
        // The set the preferences returned is copied so that it is not changed in place; adding a
        // date already present changes nothing.
        Set<String> dates = new HashSet<>(prefs.getStringSet(userAgent, new HashSet<>()));
        dates.add(date);
        prefs.edit().putStringSet(userAgent, dates).putString(LAST_USED_DATE, date).commit();
    }

    synchronized List<HeartbeatRecord> getAllHeartbeats() {
        List<HeartbeatRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                records.add(new HeartbeatRecord(entry.getKey(), new ArrayList<>((Set<String>) entry.getValue())));
            }
        }
        return records;
    }

    synchronized void deleteAllHeartbeats() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /**
     * True when no global heartbeat was sent yet on the UTC day of millis; millis is then kept as
     * the last one sent.
     */
    synchronized boolean shouldSendGlobalHeartbeat(long millis) {
        // The -1 default is never formatted, because contains is tested first. Example: last sent
        // at 23:59 UTC and now 00:01 the next day, the dates differ, so the result is true.
        if (prefs.contains(GLOBAL) && formatDate(prefs.getLong(GLOBAL, -1)).equals(formatDate(millis))) {
            return false;
        }
        prefs.edit().putLong(GLOBAL, millis).commit();
        return true;
    }

    /**
     * Marks today as used, so no heartbeat is stored again today.
     */
    synchronized void postHeartbeatCleanUp() {
        prefs.edit().putString(LAST_USED_DATE, formatDate(System.currentTimeMillis())).commit();
    }
}
