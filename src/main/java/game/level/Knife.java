/*
 * Fixed hazard actor: a 40 by 10 knife image that ignores collisions and is held. The damage field
 * starts at 0 and is set by whoever builds the knife.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * A knife stuck in the level (map object "knife"). It hurts the hero on contact, once; damage is
 * the map object's id.
 */
public class Knife extends PhysicsActor {
    public int damage;

    public Knife(BaseLevel level) {
        setSize(40, 10);
        setImage(PocongGame.createImage("knife"));
        this.ignoreCollision = true;
        setHeld(true);
    }
}
