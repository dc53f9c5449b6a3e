/*
 * Projectile actor reused through a libGDX Pool. reset clears hasHit and stops it, and
 * setFacingRight gives it a direction and a speed of 600. Any contact, or leaving the view, emits
 * event 1. The contact callbacks go through hitTarget, which sets hasHit before the event is
 * emitted, so a listener can tell a hit from a blast that just fizzles out.
 */
package game.level;

import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;

/**
 * Pooled kamehameha blast. It flies straight with no gravity and ends (event 1) when it meets the
 * level, leaves the view or is spent on a target; the level's listener then removes it, shows an
 * explosion if hasHit and frees it.
 */
public class KameBlast extends PhysicsActor implements Pool.Poolable {
    public boolean hasHit;

    /**
     * The level frees the blast into its pool when the blast ends.
     */
    public KameBlast(Pool pool) {
        setSize(60, 44);
        // Frames are cut 60 by 44 from the kame region, the same as the actor's size.
        Animation effect = new Animation(PocongGame.findRegion("kame"), 60, 44);
        setEffect(effect);
        effect.setLooping(true);
        effect.setFrameRate(12);
        this.ignoreCollision = true;
        // The constructor runs reset, so a new blast starts in the same state as one taken back
        // from the pool.
        reset();
    }

    @Override
    public void reset() {
        hasHit = false;
        setVelocity(0, 0);
    }

    public void setFacingRight(boolean facingRight) {
        // A scale of -1 mirrors the sprite for flight to the left.
        if (facingRight) {
            setScaleX(1);
            setVelocity(600, 0);
        } else {
            setScaleX(-1);
            setVelocity(-600, 0);
        }
    }

    /**
     * Ends the blast without an explosion.
     */
    public void dissipate() {
        emitEvent(1);
    }

    /**
     * Spends the blast on what it hit; the explosion follows.
     */
    public void hitTarget() {
        hasHit = true;
        dissipate();
    }

    @Override
    protected void onBounce(PhysicsActor other) {
        hitTarget();
    }

    @Override
    protected void onCollide(PhysicsActor other) {
        hitTarget();
    }

    @Override
    protected void onAbove(PhysicsActor other) {
        hitTarget();
    }

    @Override
    public void onOutOfView(float delta) {
        // Leaving the view goes through dissipate, so hasHit keeps whatever value it already had.
        super.onOutOfView(delta);
        dissipate();
    }
}
