/*
 * Emits bricks across its own area for a set time once start is called. Each frame it spawns when
 * the elapsed time passes the scheduled time, then draws a new random delay between minDelay and
 * maxDelay. Side 1 sweeps left to right and side 2 right to left in 64-unit steps, stopping past
 * the far edge; any other side picks a random x across the width. Bricks are created through the
 * level cached by setWorld, which must run before start.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;

import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class FallingSpawner extends PhysicsActor {
    public int difficulty;
    private boolean active;
    private BaseLevel stage;
    private int type;
    private int side;
    /**
     * Seconds after start during which spawning stays active.
     */
    private float duration;
    private float minDelay;
    private float maxDelay;

    private float elapsed;
    private float nextSpawnTime;
    private float spawnX;

    public FallingSpawner(int type, int difficulty, int side, float width, float height,
                          float duration, float minDelay, float maxDelay) {
        this.difficulty = difficulty;
        this.type = type;
        this.side = side;
        this.duration = duration;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.fadeSpeed = 1.0F;
        ignoreCollision = true;
        setPressed(true);
        setHeld(true);
        setSize(width, height);
    }

    private void spawn() {
        // Schedules the next spawn relative to elapsed: elapsed 2.0 with delays 0.5–1.5 gives a
        // time between 2.5 and 3.5.
        nextSpawnTime = MathUtils.random(minDelay, maxDelay) + elapsed;

        float y = getY();
        float x;
        if (side == 1) {
            x = spawnX;
            // The brick takes the current cursor before it advances; with left 0 and right 200,
            // bricks fall at 0, 64, 128 and 192, and the cursor reaching 256 ends the run.
            spawnX += 64;
            if (spawnX > getRight()) {
                active = false;
            }
        } else if (side== 2) {
            x = spawnX;
            spawnX -= 64;
            if (spawnX < getLeft()) {
                active = false;
            }
        } else {
            x = MathUtils.random(getLeft(), getRight());
        }
        stage.spawnBrick(type, x, y);
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        stage = (BaseLevel) world;
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        if (active) {
            if (elapsed > nextSpawnTime) {
                spawn();
            }
            elapsed += delta;
            // Either the edge sweep or this duration limit can end the run, whichever comes first.
            if (elapsed > duration) {
                active = false;
            }
        }
    }

    /**
     * Restarting resets elapsed and the sweep cursor, so the immediate spawn schedules the next
     * one from elapsed 0.
     */
    public void start() {
        active = true;
        elapsed = 0;

        if (side == 1) {
            spawnX = getLeft();
        } else if (side == 2) {
            spawnX = getRight();
        }
        // spawn first shot immediately
        spawn();
    }

}
