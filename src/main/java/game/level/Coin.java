/*
 * A spinning coin that bodies pass through. Placed coins take sequential indexes from a static
 * counter that resetCounter returns to 0. Dropped coins get index -1, take part in collisions, and
 * become collectable once they start to fall.
 */
package game.level;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;

public class Coin extends PhysicsActor
{
	private static int coinCounter;
	private int index;
	public boolean collectable = true;
	
	public Coin()
	{
		this(false);
	}
	
	public static void resetCounter()
	{
		coinCounter = 0;
	}
	
	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);
		// For a dropped coin, a negative Y velocity means it has passed the top of its toss.
		if ((!this.collectable) && (this.velocity.y < 0.0F))
			this.collectable = true;
	}
	
	public Coin(boolean dropped)
	{
		setRadius(15);
		Animation anim = new Animation(PocongGame.findRegion("coin"), 48, 44);
		setEffect(anim);
		anim.setLooping(true);
		anim.setFrameRate(12);
		this.airDrag = 0.1F;
		this.ignoreCollision = true;
		setPressed(true);
		
		if (!dropped)
			this.index = (coinCounter++);
		else
		{
			this.collectable = false;
			this.index = -1;
			this.ignoreCollision = false;
		}
		this.fadeSpeed = 0.7F;
	}
}
