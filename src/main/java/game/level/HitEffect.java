/*
 * Pooled, collision-free hit image that removes itself from the world and returns to its pool
 * about 0.1 s after being put on a stage.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pool;

public class HitEffect extends PhysicsActor {
	private float lifetime;
	private Pool pool;

	public HitEffect(Pool pool) {
		this.pool = pool;
		ignoreCollision = true;
		setHeld(true);
		setPressed(true);
		setImage(PocongGame.createImage("hit"));
	}

	@Override
	public void onFrame(float delta) {
		lifetime -= delta;
		if (lifetime < 0.0f && worldScreen != null) {
			worldScreen.removeActorLater(this);
			pool.free(this);
		}

	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			// Reset on each stage attach so a reused pooled instance gets its full lifetime again.
			lifetime = 0.1f;
		}

	}
}
