/*
 * A hovering enemy that throws fans of three knives at the hero. It is held, ignores collision
 * until death, and bobs around the Y it had on entering a world. Every 2 to 5 seconds it aims at
 * the hero if pathClear allows, choosing attack4 for steep downward angles and attack3 otherwise.
 * Bounces and stomps that don't take the base path make it fade out and stay pressed for 2 to 5
 * seconds, and during that time it doesn't attack. Hitting the hero zeroes the attack timer.
 */
package app.boss;

import app.assets.PocongGame;
import app.physics.WorldScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.animation.Animator;
import game.level.Hero;
import game.level.BaseLevel;
import game.level.PooledKnife;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

public class KuntiKnifeThrower extends Enemy {

	public KuntiKnifeThrower() {
		init();
	}

	private void init() {
		setSize(50, 112);
		coinCount = 3;
		// Collision stays ignored until onDeath turns it back on.
		ignoreCollision = true;
		setHeld(true);
		sightHeight = 300;
		animator = createAnimator();
		animator.setFrameRate(12);
		animator.setAnimation("idle");
		setAnimator(animator);
		animator.addListener(new Player.PlayerListener() {

			@Override
			public void preProcess(Player event) {
			}

			@Override
			public void postProcess(Player event) {
			}

			@Override
			public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {
			}

			@Override
			public void animationChanged(Animation from, Animation to) {
				if (to.name.equals("idle")) {
					if (stomped) {
						playDeathAnimation();
					}
				}
			}

			@Override
			public void animationFinished(Animation track) {
				// Any name containing "attack", including "attacked", returns to idle.
				if (track.name.contains("attack")) {
					animator.setAnimation("idle");
				}
			}

		});
		maxHealth = 0.5f;
	}

	private Animator animator;
	private float baseY;
	private float phase;
	private float attackTimer;
	private float hideTimer;
	private float aimAngle;
	private String danceAnim = "dance1";
	/**
	 * Knives fly at 400 along the angle from the given point, flipped on X and turned 180 when
	 * heading left; unlike the boss's knives, they are not tracked.
	 */
	private void throwKnife(float angle, float x, float y) {
		PooledKnife k = level.spawnKnife();
		k.setPosition(x, y);
		k.setPolarVelocityDeg(400, angle);
		if (k.velocity.x < 0) {
			k.setScaleX(-1);
			k.setRotation(angle + 180);
		} else {
			k.setScaleX(1);
			k.setRotation(angle);
		}
	}

	@Override
	public boolean onBounce(Hero o) {
		// A vanished hero or an already stomped thrower gets base handling; otherwise the bounce
		// is refused and the thrower hides for 2 to 5 seconds.
		if (o.isVanished() || stomped) {
			return super.onBounce(o);
		}
		// hide temporarily
		setPressed(true);
		addAction(Actions.alpha(0, .3f));
		hideTimer = MathUtils.random() * 3 + 2;

		return false;
	}

	@Override
	protected void onHurt() {
		animator.setAnimation("attacked");
	}

	@Override
	protected void onDeath() {
		if (!isDead()) {
			animator.setAnimation("die");
		}
		ignoreCollision = false;
		super.onDeath();
	}

	@Override
	public void onTimer(String task) {
		super.onTimer(task);
		// Fans of +10, 0 and -10 around aimAngle, all thrown from the thrower's own position.
		if (task.equals("attackknife1")) {
			throwKnife(aimAngle + 10, getX(), getY());
		} else if (task.equals("attackknife2")) {
			throwKnife(aimAngle, getX(), getY());
		} else if (task.equals("attackknife3")) {
			throwKnife(aimAngle - 10, getX(), getY());
		}
	}

	@Override
	protected void playDeathAnimation() {
		if (!awake) {
			return;
		}
		danceAnim = "dance" + MathUtils.random(1, 2);
		if (animator.hasAnimation(danceAnim)) {
			animator.setAnimation(danceAnim);
			animator.setFrameRate(24);
			float d = 1 - level.getBoostTime() % 1;
			animator.setTime(d);
			alwaysDraw = true;
		}
	}

	@Override
	protected void playIdleSound() {
		PocongGame.soundPlayer.play("hihi.ogg");
	}

	@Override
	public boolean onPlayerStomp(Hero o) {
		if (o.isVanished() || stomped) {
			return super.onPlayerStomp(o);
		}
		// hide temporarily
		setPressed(true);
		addAction(Actions.alpha(0, .3f));
		hideTimer = MathUtils.random() * 3 + 2;
		return false;
	}

	@Override
	protected void stopDeathAnimation() {
		if (!awake) {
			return;
		}
		animator.setAnimation("idle");
		alwaysDraw = false;
		animator.setFrameRate(12);
	}

	@Override
	public void setWorld(WorldScreen world) {
		super.setWorld(world);
		if (world != null) {
			// The hover in updateBehaviour oscillates around the Y captured when it enters a world.
			baseY = getY();
		}
	}

	@Override
	public void updateBehaviour(float delta) {
		// hover up and down around the base height
		phase += delta / 50;
		float d = MathUtils.sin(phase * 180 / 3.14f) * 20;
		setY(baseY + d);

		// The hover keeps running while hidden, but attacks wait; when time is up the thrower
		// fades in over 0.3 s and is no longer pressed.
		if (hideTimer > 0) {
			if ((hideTimer -= delta) <= 0) {
				addAction(Actions.alpha(1, .3f));
				setPressed(false);
			}
			return;
		}

		if ((attackTimer -= delta) < 0) {
			// The next aim comes 2 to 5 s later, whether or not this one throws.
			attackTimer = MathUtils.random() * 3 + 2;
			aimKnifeAttack();
		}
	}

	protected void aimKnifeAttack() {
		Hero hero = level.getHero();
		if (hero.isVanished()
				|| !level.pathClear(this, hero,
						32, 600)) {

			return;
		}

		if (hero.getX() > getX()) {
			if (!facingRight) {
				turnAround();
			}
		} else {
			if (facingRight) {
				turnAround();
			}
		}

		// 57.32484 turns atan2 radians into degrees. For example, a hero at the same X with lower
		// Y gives -90 and attack4, while a hero level to the right gives 0 and attack3.
		aimAngle = MathUtils.atan2(hero.getY() - getY(),
				hero.getX() - getX()) * 57.32484f;
		if (aimAngle < -50 && aimAngle > -130) {
			animator.setAnimation("attack4");
		} else {
			animator.setAnimation("attack3");
		}

		timers.schedule("attackknife1", 0.15f);
		timers.schedule("attackknife2", 0.30f);
		timers.schedule("attackknife3", 0.45f);
		PocongGame.soundPlayer.play("knife.ogg");
	}

	protected Animator createAnimator() {
		return BaseLevel.getAnimation("scml/kunti1.scml");
	}

	@Override
	public boolean onPlayerHit(Hero o) {
		super.onPlayerHit(o);
		// The next behaviour update that isn't hidden sees a negative timer and aims again at
		// once.
		attackTimer = 0;
		return true;
	}
}
