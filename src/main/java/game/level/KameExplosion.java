/*
 * One-shot explosion actor: a 150 by 150 animation at 12 fps that does not loop and starts again
 * each time the actor enters a world. The completion callback queues the actor's removal from its
 * world, which hands it back to the level.
 */
package game.level;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

/**
 * Pooled by the level: a one-shot explosion where a blast hit. It removes itself when the
 * animation ends, and the level then frees it.
 */
public class KameExplosion extends PhysicsActor {
    private final Animation animation;

    public KameExplosion() {
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
        animation = new Animation(PocongGame.findRegion("explosion"), 150, 150);
        animation.setFrameRate(12);
        animation.addListener(new Animation.AnimationListener() {
            @Override
            public void onFrameChanged(int i) {
            }

            @Override
            public void onComplete() {
                // The removal is queued with removeActorLater rather than done during the
                // animation's own update.
                KameExplosion.this.worldScreen.removeActorLater(KameExplosion.this);
            }
        });
        setEffect(animation);
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        // A call with a null world skips the restart.
        if (world != null) {
            // Restarted on every entry, which covers instances reused from the pool.
            animation.start(false);
        }
    }
}
