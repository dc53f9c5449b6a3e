/*
 * Funnels every way a dart's flight can stop, whether a collision callback, leaving view or
 * explode(), through end(), which emits event 1 only the first time. explode() sets hasHit before
 * ending, so the event's handler can tell a hit from a miss. Hit is a short-lived pooled effect:
 * setWorld() arms a 0.3 s timer when it joins a world, and onFrame() removes it and frees it to
 * the pool when the timer runs out.
 */
package app.bat;

import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

/**
 * The bat's dart. It flies straight with no gravity and ends (event 1) once: on an enemy it
 * damaged (explode, hasHit), on the level or out of view.
 */
public class Dart extends PhysicsActor {
    public boolean hasHit;
    private boolean ended;

    public Dart() {
        setSize(24, 8);
        setImage(PocongGame.createImage("dart"));
        this.ignoreCollision = true;
    }

    public void explode() {
        hasHit = true;
        end();
    }

    private void end() {
        // Several callbacks can fire for one flight, even in one frame; this flag keeps the event
        // to a single emission.
        if (!ended) {
            ended = true;
            emitEvent(1);
        }
    }

    @Override
    protected void onBounce(PhysicsActor other) {
        end();
    }

    @Override
    protected void onCollide(PhysicsActor other) {
        end();
    }

    @Override
    protected void onAbove(PhysicsActor other) {
        end();
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        end();
    }

    /**
     * Pooled flash where a dart hit; after 0.3 s it removes itself and goes back to its pool.
     */
    public static class Hit extends PhysicsActor implements Pool.Poolable {
        private final Pool pool;
        private float time;

        public Hit(Pool pool) {
            this.pool = pool;
            setImage(PocongGame.createImage("dart_hit"));
            this.ignoreCollision = true;
            setHeld(true);
            setPressed(true);
        }

        @Override
        public void reset() {
            time = 0;
        }

        @Override
        public void setWorld(WorldScreen world) {
            super.setWorld(world);
            if (world != null) {
                time = 0.3f;
            }
        }

        @Override
        public void onFrame(float delta) {
            super.onFrame(delta);
            // The time > 0 guard makes the removal and free happen once per setWorld.
            if (time > 0) {
                time -= delta;
                if (time <= 0) {
                    this.worldScreen.removeActorLater(this);
                    pool.free(this);
                }
            }
        }
    }
}
