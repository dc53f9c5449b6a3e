/*
 * Base Pocong enemy driven by a countdown: when thinkTimer runs out, updateBehaviour picks a new
 * delay and tryJumpAttack schedules a hop toward the facing side, which onTimer carries out.
 * Bounces, stomps, blasts and overlaps switch the Spriter animation and set knockback. The
 * animator listener returns finished stomped or attack clips to idle, which starts the dance when
 * stomped. With chase enabled, a blast heading at it makes it face the blast and later leap at it
 * with triple force, and a sleeping one wakes when that blast comes near.
 */
package app.boss;

import app.animation.Animator;
import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import game.level.Hero;
import game.level.KameBlast;
import game.level.BaseLevel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class Pocong extends Enemy implements Scheduler.TimerListener
{
	protected Animator animator;
	protected float runSpeed;
	protected float jumpForce;
	protected float thinkTimer;
	private boolean chaseEnabled=false;
	private KameBlast blastTarget;
	private String danceAnimation="dance1";

	public Pocong()
	{
		setSize(40, 120);
		runSpeed=400;
		jumpForce=200;
		airDrag=0.7f;

		// createAnimator runs inside this constructor, before subclass field initialisers, so
		// overrides must not use subclass fields; the shown ones only call BaseLevel.
		setAnimator(animator=createAnimator());
		animator.setFrameRate(24);
		originY=-18;
		animator.setAnimation("idle");

		animator.addListener(new com.brashmonkey.spriter.Player.PlayerListener() {
			@Override
			public void preProcess(com.brashmonkey.spriter.Player owner)
			{
			}

			@Override
			public void postProcess(com.brashmonkey.spriter.Player owner)
			{
			}

			@Override
			public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key previous, com.brashmonkey.spriter.Mainline.Key next)
			{
			}

			@Override
			public void animationChanged(com.brashmonkey.spriter.Animation currentTrack, com.brashmonkey.spriter.Animation newTrack)
			{
				// Chain: animationFinished resets "stomped" to idle, and animationChanged then sees
				// idle while stomped and starts the death animation.
				if (newTrack.name.equals("idle") && stomped)
				{
					playDeathAnimation();
				}
			}

			@Override
			public void animationFinished(com.brashmonkey.spriter.Animation animationTrack)
			{
				if (animationTrack.name.equals("stomped") || animationTrack.name.equals("attack"))
				{
					animator.setAnimation("idle");
				}
			}
		});

		thinkTimer=1;
	}

	private boolean hasGroundAhead()
	{
		// Returns true only if all three points, 64, 128 and 192 units on the side opposite the
		// facing and 2 above the bottom, are free. screamLunge checks this before turnAround, so
		// this is the side it then runs to.
		float dir=facingRight ? -64 : +64;
		float x=getX()+dir;

		for (int i=0; i<3; i++)
		{
			if (!level.isPointFree(x, getBottom()+2))
				return false;

			x+=dir;
		}

		return true;
	}
	@Override
	public boolean onBounce(Hero hero)
	{
		if (!super.onBounce(hero)) return false;

		// Drops the hop scheduled by jumpTowardTarget so it does not fire after the bounce.
		if (animator.getCurrent().name.equals("jump"))
			timers.cancelAll();

		if (isDead())
		{
			if (Math.random()<0.3f)
			{
				screamLunge();
			}
			else
			{
				setVelocityX(0);
			}
		}
		else
		{
			// Turns to face the hero and is pushed 300 away if there is room behind; at equal x it
			// only gets the upward 200.
			if (hero.getX()<getX())
			{
				if (facingRight) turnAround();
				if (isFreeAt(getRight()+2, getY())) setVelocityX(300);
			}
			else if (hero.getX()>getX())
			{
				if (!facingRight) turnAround();
				if (isFreeAt(getLeft()-2, getY())) setVelocityX(-300);
			}
			setVelocityY(200);

			animator.setAnimation("attacked");
		}

		return true;
	}

	@Override
	protected void onBounce(PhysicsActor enemy)
	{
		super.onBounce(enemy);

		if (isDead())
		{
			PocongGame.soundPlayer.play("hit.ogg");
			animator.setAnimation("cry_fall");
			setHeld(true);
			if (facingRight) setVelocityX(-200);
			else setVelocityX(200);
		}
	}

	@Override
	protected void onHurt()
	{
		animator.setAnimation("attacked");
	}

	@Override
	public boolean onDamaged(KameBlast blast, float damage)
	{
		// This knockback is set before super.onDamaged so it also applies when the hit kills; a
		// survivor gets it again with the room checks.
		if (blast.getX()<getX())
		{
			if (facingRight) turnAround();
			setVelocityX(300);
		}
		else if (blast.getX()>getX())
		{
			if (!facingRight) turnAround();
			setVelocityX(-300);
		}
		setVelocityY(200);

		boolean b=super.onDamaged(blast, damage);

		if (health>0)
		{
			if (blast.getX()<getX())
			{
				if (facingRight) turnAround();
				if (isFreeAt(getRight()+2, getY())) setVelocityX(300);
			}
			else if (blast.getX()>getX())
			{
				if (!facingRight) turnAround();
				if (isFreeAt(getLeft()-2, getY())) setVelocityX(-300);
			}
			setVelocityY(200);

			animator.setAnimation("attacked");
		}

		return b;
	}

	@Override
	protected void onDeath()
	{
		// Checked before super so die is set only while not yet dead.
		if (!isDead())
			animator.setAnimation("die");
		super.onDeath();
	}

	@Override
	public void onProjectileHit(KameBlast blast)
	{
		super.onProjectileHit(blast);

		if (!chaseEnabled) return;

		// Clears any earlier target first; blasts moving away, or passing more than 64 above or
		// below, are then ignored.
		blastTarget=null;

		// as long as the projectile come straight towards me
		// I'll face it.
		if (blast.getX()<getX() && blast.velocity.x<0
			|| (blast.getX()>getX() && blast.velocity.x>0)
			|| (blast.getBottom()>getTop()+64)
			|| (blast.getTop()<getBottom()-64))
		{
			return;
		}

		if (facingRight)
		{
			if (blast.getX()<getX()) turnAround();
		}
		else
		{
			if (blast.getX()>getX()) turnAround();
		}

		// Pushes the regular think back so updateBehaviour's close-range jump handles the blast.
		thinkTimer=2;
		blastTarget=blast;
	}

	@Override
	public void onTimer(String eventName)
	{
		super.onTimer(eventName);

		if (isSimulated()) return;

		if (eventName.equals("jump"))
		{
			// A pending blast target cancels this hop so updateBehaviour can leap at the blast
			// instead.
			if (blastTarget==null)
			{
				jump();
			}
			else
			{
				animator.setAnimation("idle");
			}
		}

		if (eventName.equals("jump2"))
		{
			jumpWithForce(3);
		}
	}

	// Choose a random dance style and apply it
	@Override
	protected void playDeathAnimation()
	{
		if (!awake || isSimulated()) return;

		danceAnimation="dance"+MathUtils.random(1, 3);

		if (animator.hasAnimation(danceAnimation))
		{
			animator.setAnimation(danceAnimation);

			// Dance start time comes from the level's boost time: 2.3 gives 1 - 0.3 = 0.7.
			float t=1-level.getBoostTime()%1;
			animator.setTime(t);

			alwaysDraw=true;
			setVelocityX(0);
		}
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		// Forgets a blast once it has left the scene.
		if (blastTarget!=null && blastTarget.getParent()==null)
			blastTarget=null;
	}

	@Override
	protected void playIdleSound()
	{
		PocongGame.soundPlayer.play("hehe.ogg");
	}

	@Override
	public void dispose()
	{
		Gdx.app.log("Pocong", "dispose");
		super.dispose();
	}

	@Override
	public boolean onPlayerStomp(Hero hero)
	{
		if (!super.onPlayerStomp(hero)) return false;

		if (animator.getCurrent().name.equals("jump"))
			timers.cancelAll();

		animator.setAnimation("stomped");
		return true;
	}

	@Override
	protected void stopDeathAnimation()
	{
		if (!awake) return;
		animator.setAnimation("idle");
		alwaysDraw=false;
	}

	@Override
	public void updateBehaviour(float delta)
	{
		// A deceased Pocong will do nothing.
		if (isDead()) return;

		thinkTimer-=delta;

		if (thinkTimer<0)
		{
			thinkTimer=nextThinkDelay();
			tryJumpAttack();
		}

		// Jump at a projectile that came close
		if (blastTarget!=null && Math.abs(blastTarget.getX()-getX())<256)
		{
			// jumpTowardTarget(true) schedules jump2 after 0.01 s, a triple-force hop; the target
			// is cleared so this fires once per blast.
			jumpTowardTarget(true);
			blastTarget=null;
		}
	}

	protected Animator createAnimator()
	{
		return BaseLevel.getAnimation("scml/pocong.scml");
	}

	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);

		// Wakes a sleeping, non-dormant Pocong when its blast target comes within 256; blastTarget
		// is only set with chase enabled.
		if (!awake && blastTarget!=null && !isDormant()
			&& Math.abs(blastTarget.getX()-getX())<256)
		{
			activate();
		}
	}

	protected void screamLunge()
	{
		if (!hasGroundAhead()) return;

		setPressed(true);
		setHeld(false);

		PocongGame.soundPlayer.play("scream.ogg");

		turnAround();

		if (facingRight)
			setVelocityX(400);
		else
			setVelocityX(-400);

		// No air drag, so the 400 lunge keeps its speed.
		airDrag=0;
		animator.setFrameRate(24);
		animator.setAnimation("cry");
	}

	protected float nextThinkDelay()
	{
		return MathUtils.random(1.5f, 2.5f);
	}

	protected void tryJumpAttack()
	{
		jumpTowardTarget(false);
	}

	protected void jumpTowardTarget(boolean immediately)
	{
		if (isSimulated() || damageTimer>0)
			return;

		if (animator.getCurrent().name.equals("stomped"))
			return;

		if (immediately)
		{
			timers.schedule("jump2", 0.01f);
		}
		else
		{
			timers.schedule("jump", 0.2f);
		}

		animator.setAnimation("jump");

		// After scheduling, a blocked side turns it round, so the hop goes the open way.
		if (facingRight)
		{
			if (!isFreeAt(getRight()+2, getY()))
				turnAround();
		}
		else
		{
			if (!isFreeAt(getLeft()-2, getY()))
				turnAround();
		}
	}

	protected void jump()
	{
		jumpWithForce(1);
	}

	protected void jumpWithForce(float mult)
	{
		setVelocityY(jumpForce*mult);

		// Jump toward the direction I'm facing to.
		if (facingRight) setVelocityX(runSpeed);
		else setVelocityX(-runSpeed);

		PocongGame.soundPlayer.play("jump.ogg");
	}

	public void setChaseEnabled(boolean chaseEnabled)
	{
		this.chaseEnabled=chaseEnabled;
	}

	@Override
	public void appear()
	{
		super.appear();

		if (blastTarget!=null)
		{
			if (facingRight && blastTarget.getX()<getX())
				turnAround();
			else if (!facingRight && blastTarget.getX()>getX())
				turnAround();
		}
	}

	@Override
	protected void onOverlap(PhysicsActor other)
	{
		super.onOverlap(other);

		if (!isDead())
		{
			animator.setAnimation("idle");
			setVelocityX(0);
		}
	}

	@Override
	public boolean onPlayerHit(Hero hero)
	{
		// Returns true and plays attack whatever super returns.
		super.onPlayerHit(hero);

		animator.setAnimation("attack");
		return true;
	}

}
