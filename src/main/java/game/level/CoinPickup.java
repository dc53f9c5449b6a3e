/*
 * A pooled one-shot flash. Entering a stage plays frames 1, 0, 1, 2 once. Either the end of that
 * animation or leaving the view schedules its removal and returns it to the pool it was built
 * with.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pool;
import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;

public class CoinPickup extends PhysicsActor
{
	private final Pool pool;
	private Animation anim;
	private int[] frames = { 1, 0, 1, 2 };
	
	public CoinPickup(Pool pool)
	{
		this.pool = pool;
		this.ignoreCollision = true;
		setPressed(true);
		setHeld(true);
		this.anim = new Animation(PocongGame.findRegion("coin_pick"), 70, 70);
		this.anim.setFrameRate(12);
		this.anim.addListener(new Animation.AnimationListener()
			{
				@Override
				public void onFrameChanged(int frame) {}
				
				@Override
				public void onComplete()
				{
					CoinPickup.this.recycle();
				}
			});
		setEffect(this.anim);
	}
	
	private void recycle()
	{
		// Removal from the world is deferred through the world screen, and the instance is freed
		// to the pool right away.
		this.worldScreen.removeActorLater(this);
		this.pool.free(this);
	}
	
	@Override
	public void onOutOfView(float delta)
	{
		recycle();
	}
	
	@Override
	protected void setStage(Stage stage)
	{
		super.setStage(stage);
		// Playing on each non-null stage restarts the animation for reused instances; the null
		// stage on removal plays nothing.
		if (stage != null)
			this.anim.play(this.frames, false);
	}
}
