/*
 * A scripted runner that moves along X at a set speed and follows queued jump and slide segments.
 * Each frame, advanceJump and advanceSlide compare X with the head of their queues. On reaching
 * it, they snap the runner to that X, apply the stored vertical velocity or new speed, and drop
 * the entry. Slide requests made while isSimulated() is true wait in flags until the next
 * onOverlap. emitEvent sends 1 on bounce, 2 on dropping below Y 0, and 3 and 4 on slide start and
 * stop.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.animation.Animator;

public class Runner extends PhysicsActor
{
	// Four stacked segments, each shown either lit or dimmed.
	private static class ChargeGauge extends Group
	{
		private Image[] onImages;
		private Image[] offImages;
		
		public ChargeGauge()
		{
			setTransform(false);
			this.onImages = new Image[4];
			this.offImages = new Image[4];
			
			for (int i = 0; i < 4; i++)
			{
				// Segments stack 8 units apart, each centered on the gauge's X.
				Image child = PocongGame.createImage("char_g" + (i + 1));
				this.onImages[i] = child;
				child.setX(-child.getWidth() / 2);
				child.setY(i * 8);
				this.addActor(child);
				
				child = PocongGame.createImage("char_g" + (i + 1) + "_off");
				this.offImages[i] = child;
				child.setX(-child.getWidth() / 2);
				child.setY(i * 8);
				this.addActor(child);
			}
		}
		
		public void setProgress(float p)
		{
			// The lit count is p*4 rounded. For p = 0.6 that is 2.4, so the lower two segments
			// light and the upper two show dimmed; p of 1 or more lights all four.
			int on = MathUtils.round(p * 4);
			for (int i = 0; i < 4; i++)
			{
				// Both images are hidden first, so each segment ends with exactly one of them
				// shown.
				this.onImages[i].setVisible(false);
				this.offImages[i].setVisible(false);
				if (i + 1 <= on)
					this.onImages[i].setVisible(true);
				else
					this.offImages[i].setVisible(true);
			}
		}
	}
	
	/**
	 * The speed before a slide, restored when the slide stops.
	 */
	private float savedSpeed;
	private PhysicsActor platform;
	/**
	 * jumpXs, jumpYs and jumpVelocities are parallel queues filled by addJumpSegment. Only index 0
	 * is checked, so segments must be added in rising X, and at most one is taken per frame.
	 */
	private Array jumpXs = new Array();
	private Array jumpYs = new Array();
	private Array jumpVelocities = new Array();
	/**
	 * Once lock() sets it, the bounce event, the airborne jump animation and the fall check are
	 * all skipped.
	 */
	private boolean locked;
	/**
	 * Holds the previous frame's isSimulated(), so the jump animation starts only on the frame it
	 * turns true.
	 */
	private boolean wasAirborne;
	private boolean knockedOut;
	private boolean queuedSlide;
	private boolean queuedStop;
	private float speed;
	private ChargeGauge gauge;
	/**
	 * slideEnds and slideSpeeds are parallel queues, consumed like the jump queues.
	 */
	private Array slideEnds = new Array();
	private Array slideSpeeds = new Array();
	
	private Animator animator;
	
	public Runner(String assetPath)
	{
		setSize(40, 96);
		
		this.animator = new Animator("scml/" + assetPath, PocongGame.getAtlas());
		this.animator.setFrameRate(24);
		this.originY = -16;
		setAnimator(this.animator);
		this.animator.setAnimation("run");
		this.restitution = 0;
		
		// Per-asset tweaks: the hero swaps its stick image for the no-weapon one, and three friend
		// assets raise their body offset.
		if (assetPath.equals("hero.scml"))
		{
			this.animator.replaceImage("hero_stick.png", "hero_noweapon.png");
		}
		else if (assetPath.equals("friend1.scml"))
		{
			this.bodyOffsetY = 12;
		}
		else if (assetPath.equals("friend3.scml"))
		{
			this.bodyOffsetY = 14;
		}
		else if (assetPath.equals("friend4.scml"))
		{
			this.bodyOffsetY = 25;
		}
		
		this.fadeSpeed = 2;
	}
	
	private void applySlide(boolean start)
	{
		if (start)
		{
			this.savedSpeed = this.speed;
			// 150 is under the 200 threshold, so a slide also switches to run_silent.
			setRunSpeed(150);
			emitEvent(3);
		}
		else
		{
			setRunSpeed(this.savedSpeed);
			emitEvent(4);
		}
	}
	
	private void advanceSlide()
	{
		if (this.slideSpeeds.size == 0)
			return;
		
		// With ends [500] and speeds [300], the first frame at X 500 or beyond snaps X to 500 and
		// sets the speed to 300.
		if (getX() >= ((Float)this.slideEnds.get(0)).floatValue())
		{
			setX(((Float)this.slideEnds.get(0)).floatValue());
			setRunSpeed(((Float)this.slideSpeeds.get(0)).floatValue());
			this.slideEnds.removeIndex(0);
			this.slideSpeeds.removeIndex(0);
		}
	}
	
	private void advanceJump()
	{
		if (this.jumpXs.size == 0)
			return;
		
		if (getX() >= ((Float)this.jumpXs.get(0)).floatValue())
		{
			setX(((Float)this.jumpXs.get(0)).floatValue());
			setY(((Float)this.jumpYs.get(0)).floatValue());
			setVelocityY(((Float)this.jumpVelocities.get(0)).floatValue());
			this.animator.setAnimation("jump");
			this.jumpXs.removeIndex(0);
			this.jumpYs.removeIndex(0);
			this.jumpVelocities.removeIndex(0);
		}
	}
	
	public void setSlide(boolean start)
	{
		if (start)
		{
			// Both flags can be set before landing; onOverlap then applies the start before the
			// stop.
			if (isSimulated())
				this.queuedSlide = true;
			else
				applySlide(true);
		}
		else if (isSimulated())
			this.queuedStop = true;
		else
			applySlide(false);
	}
	
	@Override
	protected void onOverlap(PhysicsActor other)
	{
		super.onOverlap(other);
		
		// Uses the same 200 threshold as setRunSpeed.
		if (this.speed > 200)
			this.animator.setAnimation("run");
		else
			this.animator.setAnimation("run_silent");
		
		if (this.queuedSlide)
		{
			this.queuedSlide = false;
			applySlide(true);
		}
		if (this.queuedStop)
		{
			this.queuedStop = false;
			applySlide(false);
		}
	}
	
	@Override
	protected void onBounce(PhysicsActor other)
	{
		super.onBounce(other);
		
		// The platform is kept for snapToPlatform.
		this.platform = other;
		if (!this.locked)
			emitEvent(1);
	}
	
	public void setRunSpeed(float speed)
	{
		setVelocityX(speed);
		this.speed = speed;
		if (speed < 200)
			this.animator.setAnimation("run_silent");
		else
			this.animator.setAnimation("run");
	}
	
	/**
	 * The gauge is created on first use and placed at (20, 70) relative to the runner. Later calls
	 * only update it.
	 */
	public void showCharge(float progress)
	{
		if (this.gauge == null)
		{
			this.gauge = new ChargeGauge();
			this.addActor(this.gauge);
			this.gauge.setY(70);
			this.gauge.setX(20);
		}
		this.gauge.setVisible(true);
		this.gauge.setProgress(progress);
	}
	
	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);
		
		advanceJump();
		advanceSlide();
		
		// A knocked-out runner keeps the velocity that knockOut gave it instead of being driven at
		// speed.
		if (!this.knockedOut)
		{
			setVelocityX(this.speed);
		}
		if (!this.locked)
		{
			if ((isSimulated()) && (!this.wasAirborne))
				this.animator.setAnimation("jump");
			// This check is not guarded by knockedOut, so event 2 repeats on every unlocked frame
			// spent below zero.
			if (getY() < 0)
			{
				this.knockedOut = true;
				emitEvent(2);
			}
			this.wasAirborne = isSimulated();
		}
	}
	
	public void addSlideSegment(float speed, float end)
	{
		this.slideSpeeds.add(Float.valueOf(speed));
		this.slideEnds.add(Float.valueOf(end));
	}
	
	public void addJumpSegment(float velocity, float x, float y)
	{
		this.jumpXs.add(Float.valueOf(x));
		this.jumpYs.add(Float.valueOf(y));
		this.jumpVelocities.add(Float.valueOf(velocity));
	}
	
	public void snapToPlatform()
	{
		if (this.platform == null)
			return;
		
		setY(this.platform.getTop() + getHeight() / 2);
		// Puts the runner on top of the last platform it bounced on, one unit in from that
		// platform's left edge.
		setX(this.platform.getLeft() + getWidth() / 2 + 1);
	}
	
	public float getSpeed()
	{
		return this.speed;
	}
	
	public boolean isKnockedOut()
	{
		return this.knockedOut;
	}
	
	public void hideCharge()
	{
		if (this.gauge != null)
			this.gauge.setVisible(false);
	}
	
	public float jump(float k)
	{
		// Returns 0 and changes nothing while isSimulated() is true; otherwise k = 0.5 gives a
		// velocity of 350.
		if (isSimulated())
			return 0;
		
		float vel = 700 * k;
		setVelocityY(vel);
		
		this.animator.setAnimation("jump");
		return vel;
	}
	
	public void lock()
	{
		this.locked = true;
	}
	
	public void knockOut()
	{
		// Repeat calls do nothing, so the knock-back velocity is applied once.
		if (this.knockedOut)
			return;
		
		setVelocity(-300, 300);
		setHeld(true);
		this.animator.setAnimation("attacked");
		this.knockedOut = true;
	}
}
