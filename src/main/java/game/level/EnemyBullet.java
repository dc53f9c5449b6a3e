/*
 * A small pooled bullet with a 3-unit radius that despawns on contact from above, on a bounce, on
 * an overlap or on leaving the view. Despawning spawns a bullet explosion at its position when
 * enabled, schedules its removal and frees it to its pool.
 */
package game.level;

import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class EnemyBullet extends PhysicsActor implements Pool.Poolable {
    private final Pool pool;

    public EnemyBullet(Pool pool) {
        this.pool = pool;
        setRadius(3.0f);
        setImage(PocongGame.createImage("enemy_bullet"));
        this.ignoreCollision = true;
        reset();
    }

    @Override
    protected void onAbove(PhysicsActor other) {
        despawn();
    }

    @Override
    protected void onBounce(PhysicsActor other) {
        despawn();
    }

    @Override
    protected void onOverlap(PhysicsActor other) {
        despawn();
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        despawn();
    }

    public void despawn() {
        // A second contact in the same step finds the bullet off the stage and already freed.
        if (!hasParent()) {
            return;
        }
        // The world is cast to BaseLevel, so a bullet that despawns while enabled must live in a
        // BaseLevel.
        if (this.enabled) {
            ((BaseLevel) this.worldScreen).spawnBulletExplosion(getX(), getY());
        }
        this.worldScreen.removeActorLater(this);
        this.pool.free(this);
    }

    /**
     * Empty, so nothing is cleared when the pool recycles a bullet.
     */
    @Override
    public void reset() {
    }
}
