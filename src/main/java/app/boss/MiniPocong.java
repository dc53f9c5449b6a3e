/*
 * One-hit Pocong with no coins, a faster fade and its own animation and sound, that thinks every
 * 0.5 to 1 s. When the hero is ahead in its facing direction, within 400 horizontally and 100
 * vertically, and not invulnerable, it crouches in jump2 and leaps 0.6 s later at 2.5 times jump
 * force and run speed. Otherwise it uses the ordinary Pocong hop.
 */
package app.boss;

import app.animation.Animator;
import app.assets.PocongGame;
import game.level.Hero;
import game.level.BaseLevel;

import com.badlogic.gdx.math.MathUtils;

public class MiniPocong extends Pocong
{
	public MiniPocong()
	{
		maxHealth=1;
		setSize(30, 77);
		thinkTimer=MathUtils.random(0.5f, 1);
		coinCount=0;
		fadeSpeed=10;
	}

	private void leapAtTarget()
	{
		// Same guards as jumpTowardTarget: no leap while simulated, recently damaged or stomped.
		if (isSimulated() || damageTimer>0
			|| animator.getCurrent().name.equals("stomped"))
		{
			return;
		}

		timers.schedule("jump_attack", 0.6f);
		animator.setAnimation("jump2");
	}

	private void launchLeap()
	{
		setVelocityY(jumpForce*2.5f);

		// Jump toward the direction I'm facing to.
		if (facingRight) setVelocityX(runSpeed*2.5f);
		else setVelocityX(-runSpeed*2.5f);

		PocongGame.soundPlayer.play("jump.ogg");
	}

	@Override
	public void onTimer(String eventName)
	{
		super.onTimer(eventName);

		if (eventName.equals("jump_attack"))
			launchLeap();
	}

	@Override
	protected void playIdleSound()
	{
		PocongGame.soundPlayer.play("hehe_mini.ogg");
	}

	@Override
	protected Animator createAnimator()
	{
		return BaseLevel.getAnimation("scml/pocong_mini.scml");
	}

	/**
	 * Empty, so in the 30% case of a killing bounce it does not lunge and keeps its horizontal
	 * speed.
	 */
	@Override
	protected void screamLunge()
	{

	}

	@Override
	protected float nextThinkDelay()
	{
		return MathUtils.random(0.5f, 1);
	}

	@Override
	protected void tryJumpAttack()
	{
		float diffx=level.getHero().getX()-getX();
		float diffy=level.getHero().getBottom()-getBottom();

		if ((diffx>0 && facingRight || diffx<0 && !facingRight)
			&& Math.abs(diffy)<100 && Math.abs(diffx)<400)
		{
			if (!level.getHero().isInvulnerable())
			{
				if (Math.random()<1)
				{
					leapAtTarget();
					// Holds off the next think for 2 s while the leap plays out.
					thinkTimer=2;
				}
				else
				{
					super.tryJumpAttack();
				}
			}
		}
		else
		{
			super.tryJumpAttack();
		}
	}

	public void resetJumpState()
	{
		appear();
		animator.setAnimation("jump");
	}

	@Override
	public boolean onPlayerHit(Hero hero)
	{
		// A hit during "jump2" bounces it straight up at 600 with a salto instead of the normal
		// hit, and drops the pending leap.
		if (animator.getCurrent().name.equals("jump2"))
		{
			timers.cancelAll();
			setVelocityX(0);
			setVelocityY(600);
			animator.setAnimation("salto");
			return true;
		}
		else
		{
			return super.onPlayerHit(hero);
		}
	}

}
