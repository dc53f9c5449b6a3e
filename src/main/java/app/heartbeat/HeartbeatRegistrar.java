package app.heartbeat;

import s0.c_2;

public abstract class HeartbeatRegistrar {
    /**
     * Registers an empty HeartbeatConsumer instance under the HeartbeatConsumer interface.
     */
    public static c_2 getComponent() {
        return c_2.l(new HeartbeatConsumer() {
        }, HeartbeatConsumer.class);
    }
}
