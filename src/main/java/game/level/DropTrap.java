/*
 * Round trap that, when it bounces, freezes in place, reverses its spin, stops fading, and is
 * removed once it leaves view after triggering.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class DropTrap extends PhysicsActor {
	private boolean triggered;

	public DropTrap() {
		triggered = false;
		setImage(PocongGame.createImage("trap1"));
		setRadius(32.0f);
		restitution = 1.0f;
		fadeSpeed = 2.0f;
	}

	@Override
	protected void onBounce(PhysicsActor object) {
		super.onBounce(object);
		triggered = true;
		// Reverses the spin at a fifth of its speed, e.g. 10 becomes -2.
		setAngularSpeed(-angularSpeed / 5.0f);
		setPressed(true);
		setHeld(true);
		setVelocityX(0.0f);
		fadeSpeed = 0.0f;
	}

	@Override
	public void onOutOfView(float delta) {
		super.onOutOfView(delta);
		if (triggered) {
			worldScreen.removeActorLater(this);
		}

	}
}
