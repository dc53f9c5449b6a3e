/*
 * A 32 by 16 peel actor that stays in play until fling marks it pressed and held and gives it
 * velocity and spin. Its next out-of-view callback then removes it from the world.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * Banana peel lying on the ground. The hero slips on it, and the peel is flung away out of play.
 */
public class Banana extends PhysicsActor {

    public Banana() {
        setSize(32, 16);
        setImage(PocongGame.createImage("banana"));
    }

    /**
     * Sends the peel up and back from the hero's run, spinning; it no longer touches anything.
     */
    public void fling(Hero hero) {
        setPressed(true);
        setHeld(true);
        // A hero at zero or negative x velocity gets +200, so a standing hero sends the peel to
        // the right; the vertical speed is always 500.
        setVelocity(hero.velocity.x > 0 ? -200 : 200, 500);
        setAngularSpeed(720);
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        // A flung peel is gone once out of view.
        if (isPressed()) {
            this.worldScreen.removeActorLater(this);
        }
    }
}
