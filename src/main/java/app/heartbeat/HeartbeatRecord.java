/*
 * Holds one preferences entry as read by HeartbeatStorage.getAllHeartbeats. The dates list is kept
 * as passed, and its order is not fixed because it was copied from a set.
 */
package app.heartbeat;

import java.util.List;

/**
 * One user agent and the dates (UTC, yyyy-MM-dd) it was seen on.
 */
final class HeartbeatRecord {
    private final String userAgent;
    private final List<String> dates;

    HeartbeatRecord(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    String getUserAgent() {
        return userAgent;
    }

    List<String> getDates() {
        return dates;
    }
}
