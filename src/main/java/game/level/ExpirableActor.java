/*
 * Tracks whether an actor may be spawned again, and which map entry and spawn X it came from.
 */
package game.level;

import app.physics.BufferedActor;

public abstract class ExpirableActor extends BufferedActor {
    private boolean expired;
    public float spawnX;
    /**
     * -1 until setSpawnEntry assigns a map object id.
     */
    public int mapObjectId = -1;

    /**
     * Nothing here clears expired, so once marked, the actor stays respawnable.
     */
    public boolean isRespawnable() {
        return this.expired || !hasParent();
    }

    public void setSpawnEntry(float spawnX, int mapObjectId) {
        this.spawnX = spawnX;
        this.mapObjectId = mapObjectId;
    }

    protected void markExpired() {
        this.expired = true;
    }
}
