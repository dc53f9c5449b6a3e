package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public abstract class HeartbeatRegistrar {
    /**
     * Registers an empty HeartBeatConsumer instance under the HeartBeatConsumer interface.
     */
    public static Component getComponent() {
        return Component.intoSet(new HeartBeatConsumer() {
        }, HeartBeatConsumer.class);
    }
}
