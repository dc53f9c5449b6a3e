package game.level;

import app.physics.BufferedActor;

public abstract class ExpirableActor extends BufferedActor {
    private boolean expired;
    public float speed;
    /**
     * -1 until setSpeedAndLayer assigns a layer.
     */
    public int layer = -1;

    public boolean rebuildGrid() {
        // True once expired or detached; nothing clears expired.
        return this.expired || !hasParent();
    }

    public void setSpeedAndLayer(float speed, int layer) {
        this.speed = speed;
        this.layer = layer;
    }

    protected void markExpired() {
        this.expired = true;
    }
}
