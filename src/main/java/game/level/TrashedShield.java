/*
 * A discarded shield that flies off with the given velocity, spins, and removes itself once out of
 * view.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class TrashedShield extends PhysicsActor {
    public TrashedShield() {
        setHeld(true);
        setPressed(true);
        setImage(PocongGame.createImage("shield_trashed"));
    }

    public void launch(float vx, float vy) {
        // Mirrors the image when the shield is thrown left.
        if (vx < 0.0f) {
            setScaleX(-1.0f);
        }
        setVelocity(vx, vy);
        // Spin against the direction of flight
        if (this.velocity.x < 0.0f) {
            setAngularSpeed(MathUtils.random(600.0f, 1000.0f));
        } else {
            setAngularSpeed(MathUtils.random(-1000.0f, -600.0f));
        }
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        this.worldScreen.removeActorLater(this);
    }
}
