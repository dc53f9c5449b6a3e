/*
 * A flying enemy that wakes on its first frame, cruises at 400 along its rotation and steers
 * toward the hero at 120 degrees per second until it reaches or overshoots the target heading.
 * setRotation is overridden so every heading change also resets the velocity. Bounces, overlaps
 * and landings snap the heading to a fixed direction. The death animation freezes velocity and
 * rotation, and stopDeathAnimation restores them. Dying or hitting the hero removes it from the
 * level.
 */
package app.boss;

import app.assets.PocongGame;
import app.animation.Animator;
import app.physics.PhysicsActor;
import game.level.Hero;
import game.level.BaseLevel;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Player.PlayerListener;

import com.badlogic.gdx.math.MathUtils;

public class FlyingEnemy extends Enemy {
	private Animator animator;
	private float hitCooldown;
	private boolean turning;
	private float targetAngle;
	private float lastAngleError;
	private String deathAnim = "dance1";
	private float savedVelocityX;
	private float savedVelocityY;
	private float savedRotation;
	private boolean wasAwake;

	public FlyingEnemy() {
		super();
		init();
	}

	private void init() {
		ignoreCollision = true;
		setRadius(25);
		damage = 3;
		coinCount = 4;

		animator = BaseLevel.getAnimation("scml/enemy4.scml");
		setAnimator(animator);
		animator.setFrameRate(30);
		animator.setAnimation("fly");

		animator.addListener(new PlayerListener() {
			@Override
			public void preProcess(Player e) {
			}

			@Override
			public void postProcess(Player e) {
			}

			@Override
			public void animationFinished(Animation av) {
				// After an attack clip it returns to flying.
				if (av.name.equals("attack")) {
					animator.setAnimation("fly");
				}
			}

			@Override
			public void mainlineKeyChanged(Mainline.Key lastState, Mainline.Key newState) {

			}

			@Override
			public void animationChanged(Animation oldTrack, Animation newTrack) {
				// Switching back to fly while stomped re-enters the death animation.
				if (newTrack.name.equals("fly") && stomped) {
					playDeathAnimation();
				}
			}
		});

		fadeSpeed = 1;
		// Through the overridden setRotation, this starting heading also sets the initial
		// velocity.
		setRotation(180);
		setPressed(false);
		attackRange = 1600;
		verticalRange = 1600;
		attackTimer = 0.2f;
		// Set here, before setWorld, so the first attach fills health with 1.
		maxHealth = 1f;

		airDrag = 0;
		groundDrag = 0;
	}

	private void removeFromLevel() {
		level.removeActorLater(this);
	}

	@Override
	protected void onBounce(PhysicsActor other) {
		// The 0.2 s hitCooldown limits repeated bounces. The heading snaps to 0 when the other
		// actor is to the left and to 180 otherwise.
		if (hitCooldown > 0) {
			return;
		}

		hitCooldown = 0.2f;
		turning = true;
		if (other.getX() < getX()) {
			setRotation(0);
			playIdleSound();
		} else {
			playIdleSound();
			setRotation(180);
		}
	}

	@Override
	protected void onHurt() {
	}

	@Override
	protected void onDeath() {
		super.onDeath();
		removeFromLevel();
	}

	@Override
	protected void turnAround() {
	}

	@Override
	protected void playDeathAnimation() {
		if (awake && animator.hasAnimation(deathAnim)) {
			if (!animator.getCurrent().name.equals(deathAnim)) {
				animator.setAnimation(deathAnim);

				// The time scale is the remaining part of the current boost second: a boost time
				// of 2.25 gives 0.75.
				float timeScale = 1 - level.getBoostTime() % 1;
				animator.setTimeScale(timeScale);
				alwaysDraw = true;
				savedVelocityX = velocity.x;
				savedVelocityY = velocity.y;
				savedRotation = getRotation();
				setVelocity(0, 0);
				setAngularSpeed(0);
				// super.setRotation skips the override, which would otherwise restore the 400
				// speed just zeroed.
				super.setRotation(0);
			}
		}
	}

	@Override
	protected void playIdleSound() {
		if (MathUtils.random() < 0.7f) {
			PocongGame.soundPlayer.play("enemy4.ogg");
		}
	}

	@Override
	protected void onPlayerOverlap(Hero hero) {
		if (hero.isEnergized()) return;
		float dx = hero.getX() - getX();
		float dy = hero.getY() - getY();
		// atan2 gives -180..180, which is shifted into 0..360. A hero up and to the left at dx -1,
		// dy 1 gives 135.
		float angle = MathUtils.atan2(dy, dx) * MathUtils.radDeg;
		targetAngle = angle;
		if (targetAngle < 0) {
			targetAngle += 360;
		}

		if (Math.abs(targetAngle - getRotation()) > 1) {
			turning = true;
		}
	}

	@Override
	protected void stopDeathAnimation() {
		if (awake) {
			if (animator.getCurrent().name.equals(deathAnim)) {
				setVelocity(savedVelocityX, savedVelocityY);
				setRotation(savedRotation);
				animator.setAnimation("fly");
				animator.setTimeScale(1);
				alwaysDraw = false;
			}
		}
	}

	@Override
	protected void updateBehaviour(float delta) {
		// Plays an idle sound on the frame enabled first becomes true.
		if (!wasAwake && enabled) {
			playIdleSound();
		}
		wasAwake = enabled;
		if (turning) {
			float currentAngle = getRotation();
			if (currentAngle < 0) {
				currentAngle += 360;
			}
			// The difference is wrapped into -180..180 so the turn takes the short way. A target
			// of 10 from 350 gives -340, then 20, so it turns at +120.
			float diff = targetAngle - currentAngle;
			if (diff < 0) {
				diff += 360;
			}

			if (diff > 180) {
				diff -= 360;
			}
			// stop once the heading has overshot the target
			if (lastAngleError * diff < 0) {
				turning = false;
				lastAngleError = 0;
				setAngularSpeed(0);
				return;
			}

			// lastAngleError is zero at the start of a turn, so the overshoot test cannot stop the
			// first frame. This test ends a turn within 1 degree instead.
			if (Math.abs(diff) < 1) {
				turning = false;
				lastAngleError = 0;
				setAngularSpeed(0);
				return;
			}

			if (diff < 0) {
				setAngularSpeed(-120);
			} else {
				setAngularSpeed(120);
			}
			// The velocity follows the updated rotation every turning frame.
			setPolarVelocityDeg(400, getRotation());
			lastAngleError = diff;
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		if (!awake) {
			// Activates on the first frame instead of waiting for the sight scan, with the first
			// idle sound 3 s away.
			activate();
			soundTimer = 3f;
		}
		if (hitCooldown > 0) {
			hitCooldown -= delta;
		}
	}

	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		setPolarVelocityDeg(400, getRotation());
	}

	@Override
	protected void onAbove(PhysicsActor other) {
		turning = true;
		// Landing on top of something sends it straight along -90.
		setRotation(-90);
		playIdleSound();
	}

	@Override
	protected void activate() {
		super.activate();
		// clearActions drops the fade-in from appear and leaves alpha fixed at 0.7.
		clearActions();
		getColor().a = 0.7f;
	}

	@Override
	protected void onOverlap(PhysicsActor other) {
		if (hitCooldown > 0) {
			return;
		}

		hitCooldown = 0.2f;
		turning = true;
		// Overlaps, limited by the same 0.2 s cooldown, send it along 90.
		setRotation(90);
		playIdleSound();
	}

	@Override
	public boolean onPlayerHit(Hero hero) {
		super.onPlayerHit(hero);
		removeFromLevel();
		return true;
	}
}
