/*
 * A pooled, one-shot, three-frame explosion that ignores collisions. It starts playing when added
 * to a world. When the animation completes, it schedules its own removal and frees itself back to
 * the pool it was built with.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class BulletExplosion extends PhysicsActor {
    private final Pool pool;
    private Animation animation;

    public BulletExplosion(Pool pool) {
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
        this.pool = pool;
        TextureRegion[] textureRegionArr = {PocongGame.findRegion("enemy_bullet_exp0"), PocongGame.findRegion("enemy_bullet_exp1"), PocongGame.findRegion("enemy_bullet_exp2")};
        this.animation = new Animation(textureRegionArr);
        setEffect(this.animation);
        // At 18 frames per second, the three frames play in about 1/6 of a second.
        this.animation.setFrameRate(18);
        this.animation.addListener(new Animation.AnimationListener() {
            @Override
            public void onFrameChanged(int i) {
            }

            @Override
            public void onComplete() {
                BulletExplosion.this.releaseToPool();
            }
        });
    }

    private void releaseToPool() {
        // Removal is deferred, but the actor goes back to the pool right away, so the pool may
        // hand it out again before the removal runs.
        this.worldScreen.removeActorLater(this);
        this.pool.free(this);
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        // A null world skips the start; attaching plays the animation from the start, without
        // looping.
        if (world != null) {
            this.animation.start(false);
        }
    }
}
