/*
 * Pocong that fires a sweeping laser when a hero who is not energized overlaps it from below.
 * fireLaser attaches the beam images to the level, starts a 1.2 s sweep of rotation actions and
 * sets a 3 s cooldown. onFrame then re-anchors the beam just above and ahead of the body, casts a
 * ray up to 1000 along its rotation, sizes the beam and end flare, spawns sparks and tests the
 * hero every 0.1 s. When the timer runs out, stopLaser detaches the images. Jump attacks are held
 * back while the beam is on, and death ends it.
 */
package app.boss;

import app.animation.Animator;
import app.assets.PocongGame;
import game.level.DustPuff;
import game.level.Hero;
import game.level.BaseLevel;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Pocong variant that sweeps a laser beam at the hero.
 */
public class LaserPocong extends Pocong
{
	/**
	 * Only its angle changes; castRay uses it as the beam direction.
	 */
	private Vector2 aimVector=new Vector2(64, 0);
	private final Image beamImage;
	private Group beamGroup;
	private final Image startImageA;
	private final Image startImageB;
	private float laserCooldown;
	private float laserTimer;
	private float hitCheckTimer;
	private float sparkCooldown;

	public LaserPocong()
	{
		super();

		sightRange=700;
		attackRange=9*64;

		NinePatch patch=new NinePatch(PocongGame.findRegion("laser"), 6, 6, 6, 6);
		beamImage=new Image(patch);
		beamGroup=new Group();
		beamGroup.addActor(beamImage);
		beamImage.setX(-5.5f);
		beamImage.setY(-beamImage.getHeight()/2);

		startImageA=PocongGame.createImage("laser_start");
		startImageB=PocongGame.createImage("laser_start");
	}

	private void spawnLaserSparks(float x, float y)
	{
		if (sparkCooldown>0) return;
		sparkCooldown=MathUtils.random(0.01f, 0.1f);

		int n=MathUtils.random(1, 6);
		while (n-->0)
		{
			DustPuff dustPuff=level.obtainSpark();
			dustPuff.setPosition(x+MathUtils.random(-10f, 10f), y);
			dustPuff.setVelocityY(MathUtils.random(200f, 400f));
			dustPuff.setScale(MathUtils.random(0.3f, 1f));
			dustPuff.getColor().a=MathUtils.random(0.2f, 0.6f);
			level.addToWorld(dustPuff);
		}
	}

	private void fireLaser()
	{
		if (laserCooldown>0) return;

		// Counted down in onFrame; with a 1.2 s beam this leaves at least 1.8 s between shots.
		laserCooldown=3;

		// postpone the next think
		if (thinkTimer<1.4f) thinkTimer+=1;

		level.addMainActor(beamGroup);
		level.addMainActor(startImageA);
		level.addMainActor(startImageB);

		if (facingRight)
		{
			beamGroup.setRotation(-60);
			beamGroup.addAction(Actions.rotateTo(-10, 0.6f, Interpolation.sineOut));
			// Both actions run side by side on the group, so the 0.6 s delay starts the return
			// sweep as the outward one ends. Facing right, the beam goes from -60 to -10 and back,
			// downward and forward in y-up coordinates, and the total matches laserTimer.
			DelegateAction action=Actions.delay(0.6f);
			action.setAction(Actions.rotateTo(-60, 0.6f, Interpolation.fade));
			action.setActor(beamGroup);
			beamGroup.addAction(action);
		}
		else
		{
			beamGroup.setRotation(-120);
			beamGroup.addAction(Actions.rotateTo(-170, 0.6f, Interpolation.sineOut));
			DelegateAction action=Actions.delay(0.6f);
			action.setAction(Actions.rotateTo(-120, 0.6f, Interpolation.fade));
			action.setActor(beamGroup);
			beamGroup.addAction(action);
		}

		laserTimer=1.2f;
		PocongGame.soundPlayer.play("laser.ogg");

		// Positions the group before its first drawn frame.
		updateLaserPosition();
	}

	private void laserHitTest(float ex, float ey, float x2, float y2)
	{
		Hero hero=level.getHero();

		if (!hero.isInvulnerable() && hero.intersectsBounds(ex, ey, x2, y2))
		{
			hero.takeHit(this);
			level.spawnDust(hero.getX(), hero.getBottom());
		}
	}

	private void stopLaser()
	{
		beamGroup.clearActions();
		beamGroup.remove();
		startImageA.remove();
		startImageB.remove();
		// Hidden so the flare shows again only once onFrame has placed it at a ray hit.
		startImageB.setVisible(false);
	}

	private void updateLaserPosition()
	{
		// The beam starts 20 above the centre and 10 toward the facing side.
		beamGroup.setPosition(getX(), getY()+20);
		startImageA.setPosition(
			getX()-startImageA.getWidth()/2,
			getY()-startImageA.getHeight()/2+20
		);

		if (facingRight)
		{
			beamGroup.moveBy(10, 0);
			startImageA.moveBy(10, 0);
		}
		else
		{
			beamGroup.moveBy(-10, 0);
			startImageA.moveBy(-10, 0);
		}
	}

	@Override
	protected void onDeath()
	{
		super.onDeath();
		stopLaser();
	}

	@Override
	protected void onPlayerOverlap(Hero hero)
	{
		super.onPlayerOverlap(hero);

		if (!hero.isEnergized() && !isSimulated())
		{
			// Fires only when the hero's bottom is below this Pocong's y, and fireLaser's cooldown
			// limits it further.
			if (hero.getBottom()<getY()) fireLaser();
		}
	}

	@Override
	protected Animator createAnimator()
	{
		Animator animator=BaseLevel.getCachedAnimation("scml/pocong.scml", "2");
		animator.replaceImage("pocong_head.png", "pocong_head2.png");
		return animator;
	}

	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);

		if (laserCooldown>0) laserCooldown-=delta;

		if (sparkCooldown>0)
			sparkCooldown-=delta;

		if (laserTimer>0)
		{
			// On the last frame stopLaser detaches the images, and the rest of this block still
			// runs once on the detached actors.
			if ((laserTimer-=delta)<=0) stopLaser();
			updateLaserPosition();

			aimVector.setAngle(beamGroup.getRotation());

			float[] rcPoint=level.castRay(beamGroup.getX(), beamGroup.getY(), aimVector, 1000);

			beamImage.setWidth(rcPoint[2]+10);
			startImageB.setVisible(true);
			startImageB.setPosition(
				rcPoint[0]-startImageB.getWidth()/2,
				rcPoint[1]-startImageB.getHeight()/2
			);

			spawnLaserSparks(startImageB.getX(), startImageB.getY());

			// The timer carries over between shots and resets to 0.1 after each test.
			if ((hitCheckTimer-=delta)<0)
			{
				laserHitTest(beamGroup.getX(), beamGroup.getY(), rcPoint[0], rcPoint[1]);
				hitCheckTimer=0.1f;
			}
		}
	}

	// This unholy Pocong will not be able to jump
	// in time when already aiming his Laser on you.
	@Override
	protected void tryJumpAttack()
	{
		if (laserTimer>0)
		{
			return;
		}

		super.tryJumpAttack();
	}

}
