/*
 * A pooled falling block that stays held until a periodic check finds no collider for it, and then
 * breaks on its first overlap. The constructor loads all six images and calls reset. setWorld
 * caches the level, and setVariant picks an image and records the kind. shatter spawns three rock
 * fragments of that kind, plays a sound and hands the actor back to its pool. setWorld must run
 * before onFrame or shatter, since both use the cached level.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class FallingBrick extends PhysicsActor implements Pool.Poolable {
    private BaseLevel level;
    private Image[] frames;
    private int kind;
    /**
     * Countdown in seconds between collider checks while held; a fresh brick's first held frame
     * checks at once, then roughly every 0.1 s.
     */
    private float timer;
    private Pool pool;

    /**
     * Creates new actor and saves reference to pool.
     * The actor returns itself to this pool when it shatters.
     */
    public FallingBrick(Pool pool) {
        this.pool = pool;
        setSize(50, 50);
        loadFrames();
        fadeSpeed = 1.0F;
        reset();
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        level = (BaseLevel) world;
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        if (isHeld()) {
            // if no ground, release
            timer -= delta;
            // Throttles the findCollider lookup to about ten times a second instead of every
            // frame; the held flag is cleared only once no collider is found.
            if (timer < 0) {
                timer = 0.1F;
                if (level.findCollider(this) == null) {
                    setHeld(false);
                }
            }
        }
    }

    protected void loadFrames() {
        frames = new Image[6];
        frames[0] = PocongGame.createImage("brick_fall1");
        frames[1] = PocongGame.createImage("brick_fall2");
        frames[2] = PocongGame.createImage("brick_fall3");
        frames[3] = PocongGame.createImage("stone_fall1");
        frames[4] = PocongGame.createImage("stone_fall2");
        frames[5] = PocongGame.createImage("stone_fall3");
    }

    public void shatter() {
        // Fragments and sound appear only while enabled; removal from the level and the return to
        // the pool happen either way.
        if (enabled) {
            level.spawnRock(kind, getX(), getY());
            level.spawnRock(kind, getX(), getY());
            level.spawnRock(kind, getX(), getY());
            PocongGame.soundPlayer.play("brick.mp3");
        }
        level.removeActorLater(this);
        pool.free(this);
    }

    public void setVariant(int id) {
        kind = id;
        int frame;
        // Kind 1 uses the brick images 0–2, and any other kind uses the stone images 3–5;
        // MathUtils.random(int, int) includes both bounds, so id 2 yields frame 3, 4 or 5.
        if (id == 1) {
            frame = MathUtils.random(0, 2);
            setImage(frames[frame]);
        } else {
            frame = MathUtils.random(3, 5);
            setImage(frames[frame]);
        }
    }

    @Override
    public void reset() {
        // Restores the held, motionless state, so a brick reused from the pool waits for its
        // collider check again.
        setHeld(true);
        setVelocity(0, 0);
    }

    @Override
    protected void onOverlap(PhysicsActor b) {
        super.onOverlap(b);
        shatter();
    }

}
