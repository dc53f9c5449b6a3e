/*
 * A pooled spark that gets a random scale when added to a world and a speed and lifetime from
 * launch; it fades linearly, then leaves the world and returns to its pool.
 */
package game.level;

import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import app.assets.PocongGame;

public class Particle extends PhysicsActor {

	private float life;
	private float maxLife;
	private Pool pool;

	public Particle(Pool pool) {
		this.pool = pool;
		ignoreCollision = true;
		setHeld(true);
		setPressed(true);
		setImage(PocongGame.createImage("particle1"));
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);

		if (screen != null) {
			setScale(MathUtils.random(0.5f, 1.2f));
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		life -= delta;
		getColor().a = life / maxLife;
		if (life < 0) {
			worldScreen.removeActorLater(this);
			pool.free(this);
		}
	}

	/** Launch at a shower angle */
	public void launch(float angle) {
		// Smaller particles fly faster: scale 0.5 gives speed 300 and scale 1.2 gives 125, so
		// launch comes after setWorld.
		setPolarVelocityDeg(150 / getScaleX(), angle);
		life = MathUtils.random(0.2f, 0.5f);
		maxLife = life;
	}
}
