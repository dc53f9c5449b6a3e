/*
 * A small pooled fragment that spins, fades over the last half second of a one-second life and
 * returns itself to its pool when that life ends or it leaves the view. setWorld gives it a random
 * spin when it is added, and each overlap re-randomises that spin. setVariant picks one of two
 * images for kind 1, or for any other kind. reset restores full life and opacity for reuse.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class FallingRock extends PhysicsActor implements Pool.Poolable {
    private Pool pool;

    /**
     * Remaining lifetime in seconds; reset sets it to 1.
     */
    private float life;

    private Image[] frames;

    /**
     * Creates new actor and saves reference to pool.
     * The actor returns itself to this pool when it is removed.
     */
    public FallingRock(Pool pool) {
        this.pool = pool;
        setPressed(true);
        setSize(20, 20);

        frames = new Image[4];
        frames[0] = PocongGame.createImage("brick_fall_d1");
        frames[1] = PocongGame.createImage("brick_fall_d2");
        frames[2] = PocongGame.createImage("stone_fall_d1");
        frames[3] = PocongGame.createImage("stone_fall_d2");
        airDrag = 0.1F;
        reset();
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        // remove from the world and free us
        worldScreen.removeActorLater(this);
        pool.free(this);
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        setAngularSpeed(MathUtils.random(-800, 800));
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        // fade out if near end of life
        life -= delta;
        // Alpha is life * 2 during the last half second: life 0.25 gives alpha 0.5, falling to 0
        // as life runs out.
        if (life < 0.5F) {
            setColor(1, 1, 1, life * 2);
            // Once life is negative the fragment is removed and freed; onOutOfView does the same
            // if it leaves the view first.
            if (life < 0) {
                // free us
                worldScreen.removeActorLater(this);
                pool.free(this);
            }
        }
    }

    public void setVariant(int id) {
        int frame;
        // Kind 1 picks brick images 0–1, and anything else picks stone images 2–3, with inclusive
        // bounds.
        if (id == 1) {
            frame = MathUtils.random(0, 1);
            setImage(frames[frame]);
        } else {
            frame = MathUtils.random(2, 3);
            setImage(frames[frame]);
        }
    }

    @Override
    public void reset() {
        life = 1;
        setColor(1, 1, 1, 1);
    }

    @Override
    protected void onOverlap(PhysicsActor b) {
        super.onOverlap(b);
        setAngularSpeed(MathUtils.random(-800, 800));
    }

}
