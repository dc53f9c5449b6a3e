/*
 * A one-shot explosion animation drawn at 1.5x scale that ignores collisions. It starts when
 * attached to a world and schedules its own removal when it ends. Unlike BulletExplosion, it is
 * not pooled.
 */
package game.level;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class Explosion extends PhysicsActor {
    private final Animation animation;

    public Explosion() {
        setScale(1.5f);
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
        // Frames are cut from one region as 150 by 150 tiles and played at 12 frames per second
        // without looping.
        this.animation = new Animation(PocongGame.findRegion("explosion"), 150, 150);
        this.animation.setFrameRate(12);
        this.animation.addListener(new Animation.AnimationListener() {
            @Override
            public void onFrameChanged(int i) {
            }

            @Override
            public void onComplete() {
                Explosion.this.worldScreen.removeActorLater(Explosion.this);
            }
        });
        this.bodyOffsetY = 50.0f;
        setEffect(this.animation);
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        // A null world skips the start.
        if (world != null) {
            this.animation.start(false);
        }
    }
}
