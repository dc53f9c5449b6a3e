/*
 * Actor of a caller-given size that ignores collisions and is held; no image is set.
 */
package game.level;

import app.physics.PhysicsActor;

public class SizedActor extends PhysicsActor {
    public SizedActor(float width, float height) {
        setSize(width, height);
        this.ignoreCollision = true;
        setHeld(true);
    }
}
