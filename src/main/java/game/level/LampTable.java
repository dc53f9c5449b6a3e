/*
 * Lamp actor that stays inert until drop is called. Before that it is held with collisions
 * ignored; drop turns collisions on and releases it to the physics.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * Lantern hanging from the ceiling (map object "lantern2_r"). It stays put until dropped, then
 * falls to the ground.
 */
public class LampTable extends PhysicsActor {

    public LampTable() {
        setSize(24, 36);
        setImage(PocongGame.createImage("lamp_table"));
        this.ignoreCollision = true;
        setHeld(true);
    }

    public void drop() {
        this.ignoreCollision = false;
        setHeld(false);
    }
}
