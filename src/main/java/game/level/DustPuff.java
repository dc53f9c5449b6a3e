/*
 * A pooled dust puff that lives a random 0.2 to 0.5 seconds after entering a world, then removes
 * itself and returns to its pool.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;

/** A transient actor representing a small puff of dust */
public class DustPuff extends PhysicsActor implements Pool.Poolable {

	private float timeLeft;
	private Pool pool;
	
	public DustPuff(Pool pool) {
		this.pool = pool;
		setPressed(true);
		setHeld(true);
		setImage(PocongGame.createImage("dust"));
		fadeSpeed = 0.2f;
		reset();
	}

	@Override
	public void reset() {
		setScale(1);
		// Alpha is reset because fading lowers it, so a reused puff starts opaque.
		getColor().a = 1;
		setVelocity(0, 0);
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);
		if (screen != null) {
			timeLeft = MathUtils.random(0.2f, 0.5f);
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		timeLeft -= delta;
		// A disabled puff expires at once instead of waiting out its time.
		if (!enabled)
			timeLeft = 0;
		if (timeLeft <= 0) {
			worldScreen.removeActorLater(this);
			pool.free(this);
		}
	}
}
