/*
 * A motorbike enemy that rides at a fixed horizontal speed of 600. It breaks into four debris
 * actors when it bounces off a physics actor, when the hero bounces on it, or when a blast damages
 * it. The left-side bike activates in the constructor and heads left at once, while the other
 * waits in tryAggro until the hero is to its right. The started flag, set in onFrame, decides
 * whether onOutOfView removes an unstomped bike. playDeathAnimation and stopDeathAnimation switch
 * between the dance animator and the run effect, and set velocity and bodyOffsetY in opposite
 * directions.
 */
package app.boss;

import app.assets.PocongGame;
import app.core.Animation;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.animation.Animator;
import game.level.Hero;
import game.level.KameBlast;

public class HarleyKunti extends Enemy {

	private static class HarleyDebris extends PhysicsActor {

		public HarleyDebris() {
			setHeld(true);
			setPressed(true);
			fadeSpeed = .4f;
		}

		@Override
		public void onFrame(float delta) {
			super.onFrame(delta);
			// Each piece removes itself once its top drops below y = -100, so scattered debris
			// doesn't pile up after it falls away.
			if (getTop() < -100) {
				worldScreen.removeActorLater(this);
			}
		}
	};

	private float speed = 600;
	private boolean started = false;
	private boolean isLeftSide;
	private Animator danceAnimator;

	/**
	 * The left-side bike activates and moves left immediately; a right-side bike stays inactive
	 * until tryAggro sees the hero pass it.
	 */
	public HarleyKunti(boolean isLeftSide) {
		this.isLeftSide = isLeftSide;
		if (isLeftSide) {
			super.activate();
			facingRight = false;
			setVelocityX(-speed);
		}
		fadeSpeed = .1f;
		// The four debris pieces are built once and placed by crashIntoPieces; the third image is
		// used twice, for the two pieces thrown sideways.
		pieces = new Array<PhysicsActor>();
		HarleyDebris p = new HarleyDebris();
		p.setImage(PocongGame.createImage("kunti_harley_d1"));
		pieces.add(p);
		p = new HarleyDebris();
		p.setImage(PocongGame.createImage("kunti_harley_d2"));
		pieces.add(p);
		p = new HarleyDebris();
		p.setImage(PocongGame.createImage("kunti_harley_d3"));
		pieces.add(p);
		p = new HarleyDebris();
		p.setImage(PocongGame.createImage("kunti_harley_d3"));
		pieces.add(p);
		restitution = .5f;
		setSize(200, 110);
		runAnim = new Animation(PocongGame.findRegion("kunti_harley"), 250, 180);
		runAnim.setFrameRate(12);
		runAnim.play(new int[] { 0, 1, 2, 1 }, true);
		setEffect(runAnim);
		danceAnimator = new Animator("scml/kunti_harley_dance.scml", PocongGame.getAtlas());
		danceAnimator.setFrameRate(24);
		coinCount = 3;
		// 26 is the riding offset; playDeathAnimation changes it to -14 and stopDeathAnimation
		// puts back 26.
		bodyOffsetY = 26;
		airDrag = 0;
	}

	private Array pieces;
	private Animation runAnim;

	/**
	 * Removes the bike and places every piece at its position with a random spin in [-1000, 1000].
	 * Each index then gets its own launch: piece 0 moves 70 up with no spin and vy 300, piece 1
	 * gets a milder spin and vy 200, and pieces 2 and 3 drop 70 and fly at +300 and -300
	 * horizontally. Copying scale X makes the debris face the same way as the bike.
	 */
	private void crashIntoPieces() {
		PocongGame.soundPlayer.play("crash.ogg");
		level.removeActorLater(this);
		for (int i = 0; i < pieces.size; i++) {
			HarleyDebris p = (HarleyDebris) pieces.get(i);
			p.setScaleX(getScaleX());
			level.addToWorld(p);
			p.setPosition(getX(), getY());
			p.setAngularSpeed(MathUtils.random(-1000, 1000));
			if (i == 0) {
				p.moveBy(0, 70);
				p.setAngularSpeed(0);
				p.setVelocityY(300);
			} else if (i == 1) {
				p.setAngularSpeed(MathUtils.random(-180, 180));
				p.setVelocityY(200);
			} else if (i == 2) {
				p.moveBy(40, -70);
				p.setVelocityX(300);
			} else if (i == 3) {
				p.moveBy(-40, -70);
				p.setVelocityX(-300);
			}
		}
	}

	@Override
	public boolean onBounce(Hero o) {
		onDeath();
		return super.onBounce(o);
	}

	@Override
	protected void onBounce(PhysicsActor other) {
		super.onBounce(other);
		crashIntoPieces();
	}

	@Override
	protected void onHurt() {
		// no effect
	}

	@Override
	public boolean onDamaged(KameBlast blast, float damage) {
		onDeath();
		return super.onDamaged(blast, damage);
	}

	/**
	 * Only the right-side bike changes aggro: once the hero's X passes its own and it is not yet
	 * enabled, it activates and rides right.
	 */
	@Override
	protected void tryAggro() {
		if (isLeftSide) {
			super.tryAggro();
		} else {
			if (level.getHero().getX() > getX() && !enabled) {
				super.activate();
				facingRight = true;
				setVelocityX(speed);
			}
		}
	}

	@Override
	protected void onDeath() {
		super.onDeath();
		crashIntoPieces();
	}

	@Override
	protected void turnAround() {
		// the bike never turns around
	}

	@Override
	public void onOutOfView(float delta) {
		super.onOutOfView(delta);
		// A stomped, dancing bike stays when out of view; an unstomped one is removed only after
		// started is set.
		if (!stomped) {
			if (started) {
				level.removeActorLater(this);
			}
		}
	}

	@Override
	protected void playDeathAnimation() {
		// The bike stops while dancing; stopDeathAnimation restores +speed or -speed from
		// facingRight.
		setVelocityX(0);
		setAnimator(danceAnimator);
		danceAnimator.setAnimation("dance1");
		bodyOffsetY = -14;
		// The start time is 1 minus the fractional part of the boost time, e.g. a boost time of
		// 3.25 gives 0.75.
		float d = 1 - level.getBoostTime() % 1;
		danceAnimator.setTime(d);
		alwaysDraw = true;
	}

	@Override
	protected void playIdleSound() {
		PocongGame.soundPlayer.play("motorbike.mp3");
	}

	@Override
	protected void stopDeathAnimation() {
		setEffect(runAnim);
		bodyOffsetY = 26;
		if (facingRight) {
			setVelocityX(speed);
		} else {
			setVelocityX(-speed);
		}
		alwaysDraw = false;
	}

	/**
	 * Left empty, so the bike moves only by the velocity set when it activates or stops dancing.
	 */
	@Override
	protected void updateBehaviour(float delta) {

	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		// started is set on the first frame for the left-side bike, and only once awake for the
		// right-side one.
		if (!started) {
			if (isLeftSide) {
				started = true;
			} else {
				if (awake) {
					started = true;
				}
			}
		}
	}

	@Override
	protected void onOverlap(PhysicsActor other) {
		super.onOverlap(other);
	}

}
