/*
 * Contract for recording a heartbeat under a tag and reporting which HeartbeatType it produced,
 * each type carrying a fixed integer value.
 */
package app.heartbeat;

public interface HeartbeatChecker {

    public enum HeartbeatType {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int value;

        HeartbeatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    HeartbeatType recordHeartbeat(String tag);
}
