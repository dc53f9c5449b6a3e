/*
 * A pooled smoke puff with a random lifetime, opacity and scale. Once its lifetime runs out, it
 * schedules its removal and returns to its pool.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class SmokeParticle extends PhysicsActor implements Pool.Poolable {
    private float lifetime;
    protected Pool pool;

    public SmokeParticle(Pool pool) {
        setImage(PocongGame.createImage("smoke"));
        this.pool = pool;
        this.ignoreCollision = true;
        setPressed(true);
        setHeld(true);
        reset();
    }

    @Override
    public void reset() {
        // Each reset draws a lifetime of 0.5 to 1 s, an alpha of 0.3 to 1 and a scale of 0.3 to 1.
        this.lifetime = MathUtils.random(0.5f, 1.0f);
        getColor().a = MathUtils.random(0.3f, 1.0f);
        setScale(MathUtils.random(0.3f, 1.0f));
    }

    @Override
    public void onFrame(float delta) {
        // super.onFrame is not called, so the countdown is all that runs here each frame.
        this.lifetime -= delta;
        if (this.lifetime < 0.0f) {
            this.worldScreen.removeActorLater(this);
            this.pool.free(this);
        }
    }
}
