/*
 * Reusable knife projectile with three states: flying (collisions ignored, not held), landed
 * (stopped, held and pressed) and armed (pressed, held, collisions on, spinning). Every contact
 * callback goes through land, which acts only once, and with waitForHit set, landing arms the
 * knife at once. reset puts every flag and motion value back to the flying state. The out-of-view
 * callback removes the knife and frees it to the pool, and freeing it runs reset.
 */
package game.level;

import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * Pooled thrown knife. It flies straight along the velocity its thrower gives it, with no
 * gravity, sticks where it meets the level and goes back to its pool once out of view. A knife
 * waiting for its hit is armed as soon as it lands: it drops away spinning, out of play.
 */
public class PooledKnife extends PhysicsActor implements Pool.Poolable {
    private final Pool pool;
    /**
     * True after every reset; a thrower calls setWaitForHit(false) so the knife sticks where it
     * lands instead of being armed.
     */
    private boolean waitForHit;
    private boolean landed;

    public PooledKnife(Pool pool) {
        this.pool = pool;
        setSize(40, 10);
        setImage(PocongGame.createImage("knife"));
        // Knives may start well outside the view (rain above it, flyers beyond its edges).
        fadeSpeed = 2;
        reset();
    }

    @Override
    public void reset() {
        landed = false;
        waitForHit = true;
        ignoreCollision = true;
        setHeld(false);
        setPressed(false);
        setVelocity(0, 0);
        setAngularSpeed(0);
        setRotation(0);
        setScaleX(1);
    }

    public void setWaitForHit(boolean waitForHit) {
        this.waitForHit = waitForHit;
    }

    /**
     * Takes the knife out of play: no more contacts, and it falls through the level spinning.
     */
    public void arm() {
        setPressed(true);
        setHeld(true);
        ignoreCollision = false;
        // Spin is opposite to the direction of travel: velocity.x < 0 gives +700, anything else
        // -700. Called from land, velocity has just been set to zero, so the spin there is -700.
        setAngularSpeed(velocity.x < 0 ? 700 : -700);
    }

    /**
     * True when the knife was taken out of contact without landing, as the hero's hit does.
     */
    public boolean isHit() {
        // A landed knife is pressed too, so the landed flag is what tells the two cases apart.
        return isPressed() && !landed;
    }

    public boolean isLanded() {
        return landed;
    }

    /**
     * A falling knife passes through the level instead of sticking in it.
     */
    public void startFalling() {
        setHeld(true);
    }

    private void land() {
        // Returns at once for a knife that has already landed or was already taken out of contact,
        // so repeated contacts do nothing.
        if (landed || isPressed()) {
            return;
        }
        landed = true;
        setVelocity(0, 0);
        setHeld(true);
        setPressed(true);
        if (waitForHit) {
            arm();
        }
    }

    @Override
    protected void onBounce(PhysicsActor other) {
        land();
    }

    @Override
    protected void onCollide(PhysicsActor other) {
        land();
    }

    @Override
    protected void onAbove(PhysicsActor other) {
        land();
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        // Out of view: back to the pool.
        this.worldScreen.removeActorLater(this);
        // Freeing runs reset, so the next knife taken from the pool starts unlanded and flying
        // again.
        this.pool.free(this);
    }
}
