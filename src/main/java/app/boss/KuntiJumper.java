/*
 * An enemy that vanishes and reappears beside or above the hero to attack. shouldAttack checks its
 * conditions, then tries an overhead attack and a side jump in random order. The try that succeeds
 * fades the actor out, stores targetX and targetY, sets pressed and attacking, and schedules a
 * timer. When the timer fires, onTimer clears those flags and moves the actor to the target. The
 * Spriter listener and onOverlap chain the animations from attack through fall or attack2, then
 * rise or landing, back to idle.
 */
package app.boss;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.animation.Animator;
import game.level.Hero;
import game.level.BaseLevel;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

public class KuntiJumper extends Enemy implements Scheduler.TimerListener {

	public KuntiJumper() {
		init();
	}

	private void init() {
		setSize(50, 112);
		coinCount = 2;
		turnOnSight = false;
		maxHealth = 1.5f;
		// createAnimator can be overridden and runs inside the constructor, before any subclass
		// field initializers.
		animator = createAnimator();
		animator.setAnimation("idle");
		animator.setFrameRate(12);
		originY = -10;
		airDrag = .5f;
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
				// If the enemy reaches idle while stomped, it goes straight into the dance.
				if (to.name.equals("idle")) {
					if (stomped) {
						playDeathAnimation();
					}
				}
			}

			@Override
			public void animationFinished(Animation track) {
				// attack2 ends a dive that hit the hero: collision comes back and the landing
				// plays at speed scale 0.3 until onOverlap sets it back to 1.
				if (track.name.equals("attack2")) {
					ignoreCollision = false;
					speedScale = .3f;
					animator.setAnimation("landing");
				} else if (track.name.equals("fall")) {
					animator.setAnimation("rise");
				} else if (track.name.equals("rise")
						|| track.name.equals("attack3")
						|| track.name.equals("stomped")) {
					animator.setAnimation("idle");
				}
			}

		});
	}

	/**
	 * The first check comes after a random 3 to 5 seconds.
	 */
	private float jumpTimer = (float) (Math.random() * 2 + 3);
	private float targetX;
	private float targetY;
	protected Animator animator;
	protected boolean attacking = false;
	protected String danceAnim = "dance1";
	/**
	 * Runs when the "attack" timer fires: the actor fades back in over 0.1 s and starts the dive
	 * animation at the overhead target.
	 */
	private void startAttack() {
		addAction(Actions.alpha(1, .1f));
		animator.setAnimation("attack");
		setX(targetX);
		setY(targetY);
	}

	private void startHiddenAttack() {
		addAction(Actions.alpha(1, .1f));
		setX(targetX);
		setY(targetY);
	}

	/**
	 * Tries a random side first and falls back to the other one; true means a jump has been
	 * scheduled.
	 */
	private boolean tryJumpAttack() {
		boolean side = false;
		if (Math.random() > 0.5) {
			side = true;
		}
		if (tryJumpSide(side)) {
			return true;
		}
		if (tryJumpSide(!side)) {
			return true;
		}
		return false;
	}

	/**
	 * A true side means left of the hero. Six points are probed, three at the hero's Y and three
	 * one body height above its bottom, starting half a body width past the hero's edge and
	 * stepping 64 outward. Any blocked point aborts. For example, with a left edge at 500 and
	 * width 50, the probes are at 475, 411 and 347, and the target X falls in (347, 475].
	 */
	private boolean tryJumpSide(boolean side) {

		Hero hero = level.getHero();


		if (side) {
			// probe three tiles beside the hero
			float probeY = hero.getY();
			float probeX = hero.getLeft() - getWidth() / 2;
			for (int i = 0; i < 3; i++) {
				if (!level.isPointFree(probeX, probeY)) {
					return false;
				}
				probeX -= 64;
			}
			// and three more one body height above the hero's bottom
			probeX = hero.getLeft() - getWidth() / 2;
			probeY = hero.getBottom() + getHeight();
			for (int i = 0; i < 3; i++) {
				if (!level.isPointFree(probeX, probeY)) {
					return false;
				}
				probeX -= 64;
			}
			targetX = (float) (hero.getLeft() - Math.random() * 2 * 64 - getWidth() / 2);
		} else {
			float probeY = hero.getY();
			float probeX = hero.getRight() + getWidth() / 2;
			for (int i = 0; i < 3; i++) {
				if (!level.isPointFree(probeX, probeY)) {
					return false;
				}
				probeX += 64;
			}
			probeX = hero.getRight() + getWidth() / 2;
			probeY = hero.getBottom() + getHeight();
			for (int i = 0; i < 3; i++) {
				if (!level.isPointFree(probeX, probeY)) {
					return false;
				}
				probeX += 64;
			}
			targetX = (float) (hero.getRight() + Math.random() * 2 * 64 + getWidth() / 2);
		}

		// The target Y is half a body plus one unit above the hero's bottom, which is 57 for a
		// height of 112.
		targetY = hero.getBottom() + getHeight() / 2 + 1;
		addAction(Actions.alpha(0, .1f));
		// attackH fires 0.5 s later; until then pressed and attacking stay set, and onPlayerStomp
		// refuses stomps.
		timers.schedule("attackH", .5f);
		setPressed(true);
		attacking = true;
		PocongGame.soundPlayer.play("hihi.ogg");
		return true;
	}

	/**
	 * Probes two columns half a body width either side of the hero's X, three points each at 160,
	 * 224 and 288 above the hero's bottom.
	 */
	private boolean tryOverheadAttack() {

		Hero hero = level.getHero();

		// probe three tiles above the hero, left side
		float probeX = hero.getX() - getWidth() / 2;
		float probeY = hero.getBottom() + 128 + 32;
		for (int i = 0; i < 3; i++) {
			if (!level.isPointFree(probeX, probeY + i * 64)) {
				return false;
			}
		}
		// probe three tiles above the hero, right side
		probeX = hero.getX() + getWidth() / 2;
		probeY = hero.getBottom() + 128 + 32;
		// The counter lives outside the loop so it is 3 once all probes pass, putting the target
		// at bottom + 384 - height / 2, e.g. 328 for a height of 112.
		int i;
		for (i = 0; i < 3; i++) {
			if (!level.isPointFree(probeX, probeY + i * 64)) {
				return false;
			}
		}
		// prepare target
		targetX = hero.getX();
		targetY = probeY + i * 64 + 32 - getHeight() / 2;
		addAction(Actions.alpha(0, .1f));
		timers.schedule("attack", .5f);
		setPressed(true);
		attacking = true;
		PocongGame.soundPlayer.play("hihi.ogg");
		return true;
	}

	@Override
	public boolean onBounce(Hero o) {
		// shouldAttack is not a pure check and can start an attack here; when it does and the
		// enemy isn't stomped, the bounce is refused. Otherwise the enemy is knocked 400 away from
		// the hero and 300 up.
		if (stomped || !shouldAttack()) {
			if (!super.onBounce(o)) {
				return false;
			}
			if (o.getX() < getX()) {
				if (facingRight) {
					turnAround();
				}
				setVelocityX(400);
			} else if (o.getX() > getX()) {
				if (!facingRight) {
					turnAround();
				}
				setVelocityX(-400);
			}
			setVelocityY(300);
			animator.setAnimation("attacked");
			return true;
		}
		return false;
	}

	@Override
	protected void onHurt() {
		animator.setAnimation("attacked");
	}
	
	@Override
	protected void onDeath() {
		// The die animation is set only on the first death.
		if (!isDead()) {
			animator.setAnimation("die");
		}
		super.onDeath();
	}

	@Override
	public void onTimer(String task) {
		super.onTimer(task);
		if (task.equals("attack")) {
			setPressed(false);
			attacking = false;
			startAttack();
			PocongGame.soundPlayer.play("enemy3_fall.ogg");
		} else if (task.equals("attackH")) {
			setPressed(false);
			attacking = false;
			startHiddenAttack();
			PocongGame.soundPlayer.play("whoosh.ogg");
		}
	}

	@Override
	protected void playDeathAnimation() {
		if (!awake || isSimulated()) {
			return;
		}
		// Picks dance1 or dance2 and plays it at 24 fps only if the animator has it;
		// stopDeathAnimation restores 12 fps. A boost time of 2.4 gives a start of 0.6.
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
	}

	@Override
	public boolean onPlayerStomp(Hero o) {
		// Stomps are refused while an attack is pending; otherwise, as in onBounce, shouldAttack
		// may start an attack instead of taking the stomp.
		if (attacking) {
			return false;
		}
		if (stomped || !shouldAttack()) {
			if (!super.onPlayerStomp(o)) {
				return false;
			}
			return true;
		}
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
	public void updateBehaviour(float delta) {
		// When the timer runs out, shouldAttack may launch an attack; the next check comes after 3
		// to 4 s if it did and 2 to 3 s if not.
		if ((jumpTimer -= delta) < 0) {
			if (!shouldAttack()) {
				jumpTimer = (float) (Math.random() * 1 + 2);
			} else {
				jumpTimer = (float) (Math.random() * 1 + 3);
			}
		}
		if (isSimulated()) {
			if (animator.getCurrent().name.equals("idle")) {
				animator.setAnimation("landing");
				speedScale = .3f;
			}
		}
	}

	/**
	 * Returns false without acting if the enemy is disabled, the hero has vanished, the animation
	 * isn't idle or an attack is pending. A true result means an attack has been scheduled.
	 */
	protected boolean shouldAttack() {
		if (!enabled) {
			return false;
		}
		if (level.getHero().isVanished()) {
			return false;
		}
		if (!animator.getCurrent().name.equals("idle")) {
			return false;
		}

		if (isPressed()) {
			return false;
		}

		boolean side = Math.random() > .5;
		boolean attack = true;
		speedScale = 1;
		if (side) {
			if (!tryOverheadAttack()) {
				attack = tryJumpAttack();
			}
		} else {
			if (!tryJumpAttack()) {
				attack = tryOverheadAttack();
			}
		}
		return attack;
	}

	protected Animator createAnimator() {
		return BaseLevel.getAnimation("scml/kunti.scml");
	}

	@Override
	protected void onOverlap(PhysicsActor other) {
		super.onOverlap(other);
		speedScale = 1;
		// A dive that touches something turns into fall, which the listener chains to rise and
		// then idle; anything else goes to idle.
		if (animator.getCurrent().name.equals("landing")) {
			animator.setAnimation("idle");
			return;
		}
		if (animator.getCurrent().name.equals("attack")) {
			animator.setAnimation("fall");
			return;
		}
		animator.setAnimation("idle");
	}

	@Override
	public boolean onPlayerHit(Hero o) {
		super.onPlayerHit(o);
		// Hitting the hero mid-dive plays attack2 with vertical velocity zeroed and collision
		// ignored until it finishes; any other hit plays attack3.
		if (animator.getCurrent().name.equals("attack")) {
			animator.setAnimation("attack2");
			setVelocityY(0);
			ignoreCollision = true;
		} else {
			ignoreCollision = false;
			animator.setAnimation("attack3");
		}
		return true;
	}
}
