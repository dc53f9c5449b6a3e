/*
 * A claw that grabs a hero over a timed sequence. grab() refuses while the level's boost time is
 * positive, a target is set, or the 5 s cooldown runs. Otherwise it records the hero, moves the
 * claw to the top of its parent's draw order, throws dust and schedules events that onFrame drives
 * through the Scheduler. "catch" closes the claw and starts the hold timer. When closing ends, the
 * listener does one of three things: it hits a mini hero and tosses it up, hangs a full-size hero
 * under the claw, or shakes open if the hero has left or is invulnerable.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import app.assets.PocongGame;
import app.core.Animation;
import app.core.AnimatedActor;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class Claw extends PhysicsActor implements Scheduler.TimerListener
{
	/**
	 * Closing runs frames 0 to 4 and opening reverses them. The shake holds the closed frame seven
	 * times before opening.
	 */
	private static final int[] CLOSE_FRAMES = { 0, 1, 2, 3, 4 };
	private static final int[] OPEN_FRAMES = { 4, 3, 2, 1, 0 };
	private static final int[] SHAKE_FRAMES = { 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0 };
	private boolean holding;
	private boolean hasTarget;
	private Hero grabbed;
	private float cooldown;
	private Animation clawAnim;
	private AnimatedActor clawSprite;
	private float grabDelay;
	private float grabTimer;
	private Scheduler timers = new Scheduler(this);
	private BaseLevel level;
	
	public Claw(float width, float height, float delay)
	{
		setSize(width, height);
		this.grabDelay = delay;
		
		setHeld(true);
		this.ignoreCollision = true;
		
		this.clawAnim = new Animation(PocongGame.findRegion("claw"), 64, 115);
		this.clawAnim.setLooping(false);
		this.clawSprite = new AnimatedActor(this.clawAnim);
		addActor(this.clawSprite);
		// The sprite's bottom ends 20 units below the body's bottom edge.
		this.clawSprite.setY(-getHeight() / 2 + this.clawSprite.getHeight() / 2 - 20);
		
		this.clawAnim.addListener(new Animation.AnimationListener()
			{
				@Override
				public void onFrameChanged(int frame) {}
				
				@Override
				public void onComplete()
				{
					// Release animations also end here, but hasTarget is already false then, so
					// they do nothing.
					if (Claw.this.hasTarget)
					{
						if (Claw.this.overlaps(Claw.this.grabbed) && !Claw.this.grabbed.isInvulnerable())
						{
							if (Claw.this.grabbed.isMini())
							{
								Claw.this.grabbed.takeHit(Claw.this);
								// Zeroing the hold timer makes the next onFrame call release(1),
								// which opens the claw and sets the hero's vertical speed to 400.
								Claw.this.grabTimer = 0;
								Claw.this.grabbed.setVelocity(0, 600);
							}
							else
							{
								Claw.this.grabbed.grab(Claw.this);
								Claw.this.clawSprite.setVisible(false);
								// Hangs the hero with its bottom on the claw body's bottom edge.
								Claw.this.grabbed.setY(Claw.this.getY() - Claw.this.getHeight() / 2 + Claw.this.grabbed.getHeight() / 2);
							}
						}
						else
						{
							Claw.this.release(2);
						}
					}
				}
			});
	}
	
	private void spawnDustAround()
	{
		spawnDust(this.grabbed.getX() - 64, getBottom());
		spawnDust(this.grabbed.getX() + 64, getBottom());
	}
	
	/**
	 * Each call spawns ten sparks within 32 units of x. spawnDustAround therefore makes 20: one
	 * cluster 64 units to each side of the hero.
	 */
	private void spawnDust(float x, float y)
	{
		int count = 10;
		while (count-- > 0)
		{
			float xdif = MathUtils.random(-32.0F, 32.0F);
			DustPuff spark = this.level.obtainSpark();
			spark.setPosition(x + xdif, y);
			
			spark.setVelocityY(MathUtils.random(300.0F, 600.0F));
			spark.setScale(MathUtils.random(0.3F, 1.0F));
			spark.getColor().a = MathUtils.random(0.3F, 1.0F);
			this.level.addToWorld(spark);
		}
	}
	
	@Override
	public void onTimer(String eventName)
	{
		if (eventName.equals("catch"))
		{
			this.clawAnim.setFrameRate(24);
			this.clawAnim.play(CLOSE_FRAMES, false);
			this.grabTimer = this.grabDelay;
			this.holding = true;
		}
		else if (eventName.equals("land_anim"))
		{
			spawnDustAround();
		}
	}
	
	@Override
	public void setWorld(WorldScreen h)
	{
		super.setWorld(h);
		// level keeps its last value when the world is set to null.
		if (h != null)
			this.level = ((BaseLevel)h);
	}
	
	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);
		
		this.timers.update(delta);
		if (this.hasTarget)
		{
			float xdif = this.grabbed.getX() - getX();
			
			// Keeps the sprite 26 units inside each side; for a width of 200 the offset is clamped
			// to -74..74.
			if (xdif < -getWidth() / 2 + 26)
				xdif = -getWidth() / 2 + 26;
			else if (xdif > getWidth() / 2 - 26)
				xdif = getWidth() / 2 - 26;
			this.clawSprite.setX(xdif);
		}
		if (this.holding)
		{
			this.grabTimer -= delta;
			if (this.grabTimer < 0)
			{
				release(1);
			}
		}
		if (this.cooldown > 0)
		{
			this.cooldown -= delta;
		}
	}
	
	public void grab(Hero h)
	{
		if ((this.level.getBoostTime() > 0) || (this.hasTarget) || (this.cooldown > 0))
			return;
		
		this.grabbed = h;
		this.hasTarget = true;
		this.holding = false;
		
		// Re-adding to the same parent moves the claw to the end of the child list, so it draws
		// over its siblings.
		getParent().addActor(this);
		
		spawnDustAround();
		// Timeline: dust at 0, 0.2 and 0.4 s, and the claw closes at 0.5 s.
		this.timers.schedule("land_anim", 0.2F);
		this.timers.schedule("land_anim", 0.4F);
		this.timers.schedule("catch", 0.5F);
		
		PocongGame.soundPlayer.play("claw.ogg");
	}
	
	public void release(int type)
	{
		this.hasTarget = false;
		this.holding = false;
		// Blocks any new grab for 5 s.
		this.cooldown = 5.0F;
		
		this.grabbed.releaseTied();
		this.clawAnim.setFrameRate(12);
		// Type 2 shakes and leaves the hero's velocity alone; any other type opens and pushes the
		// hero up at 400.
		if (type == 2)
		{
			this.clawAnim.play(SHAKE_FRAMES, false);
		}
		else
		{
			this.clawAnim.play(OPEN_FRAMES, false);
			this.grabbed.setVelocityY(400);
		}
		this.clawSprite.setVisible(true);
	}
}
