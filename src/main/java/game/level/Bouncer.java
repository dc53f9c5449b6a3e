/*
 * Shrinks or enlarges a hero that enters it from the left. Each attach() call refreshes a 0.1 s
 * timer. The first call that passes canAttach also stores the actor and puts it just behind the
 * bouncer in draw order. While the timer runs, onFrame calls pullCarried once the actor has moved
 * far enough right. When attach stops being called, the timer lapses and release restores the
 * saved z-index and clears the carried actor.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * The minimizer takes only non-giant heroes and calls setMini(true). The other kind takes only
 * giants and calls setMini(false).
 */
public class Bouncer extends PhysicsActor
{
	private boolean minimizer;
	private float timer;
	private PhysicsActor carried;
	private boolean attached;
	private int savedZIndex;
	
	public Bouncer(boolean isMinimizer)
	{
		this.minimizer = isMinimizer;
		// Both kinds are 158 high; the maximizer is narrowed to 250 below.
		setSize(280, 158);
		this.ignoreCollision = true;
		setHeld(true);
		
		Image image;
		if (isMinimizer)
		{
			image = PocongGame.createImage("minimizer");
		}
		else
		{
			image = PocongGame.createImage("maximizer");
			setWidth(250);
		}
		setImage(image);
	}
	
	/**
	 * The actor is cast to Hero, so only heroes may be passed. The result is true only when
	 * isSimulated() is false, the hero is the size this kind changes, and its X is left of the
	 * bouncer's left edge.
	 */
	private boolean canAttach(PhysicsActor actor)
	{
		if (actor.isSimulated())
			return false;
		
		if (this.minimizer)
		{
			if (((Hero)actor).isMini())
				return false;
			if (actor.getX() < getLeft())
				return true;
		}
		else
		{
			if (!((Hero)actor).isMini())
				return false;
			if (actor.getX() < getLeft())
				return true;
		}
		return false;
	}
	
	/**
	 * The forced direction is renewed every frame. setMini is retried each frame until it returns
	 * true. The bottom edge stays fixed across the size change.
	 */
	private void pullCarried()
	{
		((Hero)this.carried).setForcedDirection(true, 0.1F);
		// After the size change succeeds, only the direction refresh above repeats.
		if (this.attached)
			return;
		float baseY = this.carried.getBottom();
		
		if (this.minimizer)
		{
			if (((Hero)this.carried).setMini(true))
			{
				this.attached = true;
				// The height is read after resizing; with a bottom at 100 and a new height of 40,
				// the center becomes 120.
				this.carried.setY(baseY + this.carried.getHeight() / 2);
			}
		}
		else if (((Hero)this.carried).setMini(false))
		{
			this.attached = true;
			this.carried.setY(baseY + this.carried.getHeight() / 2);
		}
	}
	
	private void release()
	{
		this.carried.setZIndex(this.savedZIndex);
		this.carried = null;
		if (this.attached)
		{
			this.attached = false;
			return;
		}
	}
	
	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);
		if (this.timer > 0)
		{
			this.timer -= delta;
			if (this.timer <= 0)
			{
				release();
				return;
			}
			if (this.minimizer)
			{
				// The minimizer starts pulling once the actor is less than 67 units left of its
				// center; the maximizer waits until the actor passes the center.
				if (this.carried.getX() - getX() > -67)
					pullCarried();
			}
			else if (this.carried.getX() - getX() > 0)
				pullCarried();
		}
	}
	
	public void attach(PhysicsActor actor)
	{
		if (this.carried == null)
		{
			if (!canAttach(actor))
				return;
			
			this.carried = actor;
			this.savedZIndex = actor.getZIndex();
			actor.setZIndex(getZIndex() - 1);
		}
		// The timer is refreshed on every call. While an actor is carried, a call with a different
		// actor keeps the first one.
		this.timer = 0.1F;
	}
}
