/*
 * Places a follower bat each frame by steering its velocity toward a spot beside and above its
 * owner, clamped to an optional box, and aims and fires at whatever findTarget() returns.
 * Subclasses choose the target; with none, the bat only mirrors its owner's facing. Shooting is a
 * countdown that runs only while there is a target and emits event 1 when it runs out.
 */
package app.bat;

import com.badlogic.gdx.math.MathUtils;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import game.level.Hero;

/**
 * A bat flying with its owner: it keeps 64 behind and 60 above the hero, inside its limits when
 * it has them, and every 1.5 s turns to its target, if any, and fires (event 1).
 */
public class Bat extends PhysicsActor {
    protected Hero owner;
    private boolean limited;
    private float top, right, bottom, left;
    /**
     * Seconds until the next shot; set back to 1.5 after each shot and by reset().
     */
    private float shootTimer;

    public Bat() {
        setSize(48, 32);
        setImage(PocongGame.createImage("bat"));
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
        // Starts without limits, upright, and with a full 1.5 s cadence.
        reset();
    }

    public void setOwner(Hero owner) {
        this.owner = owner;
    }

    /**
     * Confines the bat to a box, e.g. a lift shaft or the space between two gates.
     */
    public void setLimits(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
        limited = true;
    }

    /**
     * Drops the limits and restarts the shooting cadence.
     */
    public void reset() {
        limited = false;
        shootTimer = 1.5f;
        setRotation(0);
    }

    /**
     * What the bat shoots at; none here.
     */
    protected PhysicsActor findTarget() {
        return null;
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        if (owner == null) {
            return;
        }
        // A hero with negative scaleX faces left, so the bat goes to +64, behind it.
        float side = owner.getScaleX() < 0 ? 1 : -1;
        float targetX = owner.getX() + side * 64;
        float targetY = owner.getY() + 60;
        if (limited) {
            targetX = MathUtils.clamp(targetX, left, right);
            targetY = MathUtils.clamp(targetY, bottom, top);
        }
        // Closes a quarter of the gap in about 0.1 s.
        setVelocity((targetX - getX()) * 3, (targetY - getY()) * 3);

        PhysicsActor target = findTarget();
        if (target == null) {
            setScaleX(owner.getScaleX() < 0 ? -1 : 1);
            setRotation(0);
            return;
        }
        float angle = MathUtils.atan2(target.getY() - getY(), target.getX() - getX()) * MathUtils.radiansToDegrees;
        // A target on the left flips the sprite and turns the angle by 180, so a target straight
        // to the left (180°) gives rotation 0 on the mirrored image.
        if (target.getX() < getX()) {
            setScaleX(-1);
            setRotation(angle - 180);
        } else {
            setScaleX(1);
            setRotation(angle);
        }
        // The countdown holds while there is no target, because that branch returns before
        // reaching it.
        shootTimer -= delta;
        if (shootTimer <= 0) {
            shootTimer = 1.5f;
            PocongGame.soundPlayer.play("bat_attack.ogg");
            emitEvent(1);
        }
    }
}
