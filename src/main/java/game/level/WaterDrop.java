/*
 * Sound emitter for the ambience: a countdown starts at a random 2 to 5 seconds and goes down by
 * each frame's delta. When it reaches zero, a random drop sound plays and a new random delay is
 * drawn.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * Dripping water over an area of the map: while in view it plays one of the three drop sounds
 * every 2 to 5 seconds. It touches nothing.
 */
public class WaterDrop extends PhysicsActor {
    private float dropTimer = MathUtils.random(2.0f, 5.0f);

    public WaterDrop() {
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        dropTimer -= delta;
        if (dropTimer <= 0) {
            dropTimer = MathUtils.random(2.0f, 5.0f);
            // MathUtils.random(1, 3) includes both ends, so any of water_drop1.ogg to
            // water_drop3.ogg can play.
            PocongGame.soundPlayer.play("water_drop" + MathUtils.random(1, 3) + ".ogg");
        }
    }
}
