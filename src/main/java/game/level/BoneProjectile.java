package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.utils.Pool;

/**
 * Pooled projectile. Each instance keeps its pool and is freed back to it on every exit path.
 */
public class BoneProjectile extends PhysicsActor implements Pool.Poolable
{
	
	private Pool pool;

	public BoneProjectile(Pool pool)
	{
		this.pool = pool;
		setRadius(6);
		setImage(PocongGame.createImage("bone_weapon"));
		
		restitution = 1;
	}

	private void returnToPool()
	{
		// Two bounces in one step come here twice; the first one already left the stage and
		// freed the bone, and a second free would hand it out twice.
		if (!hasParent())
			return;
		worldScreen.removeActorLater(this);
		pool.free(this);
	}

	@Override
	protected void onBounce(PhysicsActor actor)
	{
		super.onBounce(actor);
		shatter();
	}

	@Override
	public void onOutOfView(float delta)
	{
		returnToPool();
	}

	public void shatter()
	{
		// Dust appears only while enabled, but the bone goes back to the pool either way.
		if (enabled)
		{
			((BaseLevel) worldScreen).spawnDust(getX(), getY());
		}
		returnToPool();
	}

	@Override
	public void reset()
	{
		// Clears velocity so a reused bone does not keep the last throw's motion.
		setVelocity(0, 0);
	}

	@Override
	protected void onOverlap(PhysicsActor actor)
	{
		super.onOverlap(actor);
		// Caps upward speed at 800 after each overlap.
		if (velocity.y > 800)
		{
			setVelocityY(800);
		}
	}

}
