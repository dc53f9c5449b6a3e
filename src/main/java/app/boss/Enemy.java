/*
 * Base behaviour for enemies that stay hidden until the hero comes into view, then wake, attack on
 * a timer and lose health to bounces, stomps, blasts and knockback. onFrame drives everything each
 * frame: it ticks the Scheduler and several countdown timers, scans for the hero while not awake,
 * and once awake runs the attack check, the subclass updateBehaviour hook, idle sounds and health
 * bar placement. onBounce, onDamaged, onPlayerStomp and onKnockbackHit all call takeDamage, which
 * refreshes the floating HealthBar and calls onDeath at zero health. onDeath drops coins from a
 * pool built on the first setWorld call and expires the actor, while subclasses supply the hurt,
 * idle sound and death animation hooks.
 */
package app.boss;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.core.Scheduler.TimerListener;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import game.level.Coin;
import game.level.ExpirableActor;
import game.level.Hero;
import game.level.KameBlast;
import game.level.BaseLevel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public abstract class Enemy extends ExpirableActor implements TimerListener {
	/**
	 * Floating bar made of a fixed track image with a nine-patch fill on top, whose width is
	 * scaled to the health fraction.
	 */
	public static class HealthBar extends Group {
		private Image fill;

		public HealthBar() {
			this.setTransform(false);

			Actor track = PocongGame.createImage("enemy_health_track");
			addActor(track);
			// The group takes the track's size, so a full fill is exactly as wide as the track.
			setSize(track.getWidth(), track.getHeight());

			NinePatch patch = new NinePatch(PocongGame.findRegion("enemy_health_bar"), 1, 1, 1, 1);
			fill = new Image(patch);
			addActor(fill);

			fill.setWidth(getWidth());
		}

		public void setHealth(float health, float max) {
			// With a 60-pixel track, health 1 of 3 gives a 20-pixel fill.
			fill.setWidth(getWidth() * health / max);
			// Widths under 2 pixels hide the fill instead of drawing it, including the zero or
			// negative widths produced once health reaches or drops below zero.
			if (fill.getWidth() < 2) {
				fill.setVisible(false);
			} else {
				fill.setVisible(true);
			}
		}
	}

	public boolean facingRight = true;
	protected float damageTimer;
	protected BaseLevel level;
	protected float health;
	protected HealthBar healthBar;
	protected float maxHealth;

	/**
	 * Window after a bounce or stomp during which isHurt is true and further bounces and stomps
	 * are refused.
	 */
	private float hitTimer;
	/**
	 * Seconds the bar stays fully opaque after damage before onFrame fades it out.
	 */
	private float healthBarTimer;
	private Array coins;
	protected float recoilTimer;
	protected float soundTimer;
	private boolean coinsCreated;
	/**
	 * Set to 3 by flipFacing; while positive, every turnAround call does nothing.
	 */
	private float turnCooldown;
	/**
	 * airDrag stored during a stomp slide and restored by the afterstomp timer.
	 */
	private float savedSpeed;

	protected Scheduler timers;
	protected boolean stomped;
	private boolean died;
	protected float attackTimer;
	protected float attackInterval;
	protected float sightRange;
	protected float attackRange;
	protected boolean turnOnSight;
	private boolean dormant;
	/**
	 * Started by wakeUp; while it counts down, sight scans are skipped, and it is re-armed for 0.1
	 * s if the hero still overlaps when it runs out.
	 */
	private float contactTimer;
	protected float healthBarOffset;
	protected float damage;
	protected boolean awake;
	protected float bounceStun;
	protected float sightHeight;
	private float scanTimer;
	private boolean healthBarEnabled;
	protected float verticalRange;
	protected int coinCount;

	public Enemy() {
		timers = new Scheduler(this);
		coinCount = 1;
		sightRange = 400;
		attackRange = 448;
		verticalRange = 64;
		turnOnSight = true;
		healthBarOffset = 10;
		coinsCreated = false;
		awake = false;
		sightHeight = 70;
		scanTimer = 0.1f;
		healthBarEnabled = true;

		restitution = 0f;
		fadeSpeed = 0.5f;
		cullPadding = 64f;
		maxHealth = 3;
		attackInterval = 0.5f;
		airDrag = 0.01f;
		damage = 1;
		bounceStun = 0.5f;

		healthBar = new HealthBar();
		healthBar.setColor(1, 1, 1, 0);
		// The bar starts fully transparent and the enemy starts hidden until activate makes it
		// appear.
		deactivate();
	}

	private boolean isHurt() {
		// Dormant enemies count as hurt, so onBounce and onPlayerStomp reject them.
		if (isDormant()) {
			return true;
		} else {
			return hitTimer > 0;
		}
	}

	protected abstract void onHurt();

	public boolean onBounce(Hero hero) {
		// Returns false when the bounce is ignored. On success it starts the bounceStun window and
		// holds off the next attack check for a second.
		if (this.isHurt()) {
			return false;
		}
		hitTimer = bounceStun;
		takeDamage(hero.getWeaponPower());
		attackTimer = 1f;
		return true;
	}

	public boolean onDamaged(KameBlast b, float damage) {
		// Blasts do not start hitTimer, so they can land on consecutive frames.
		if (isDormant()) return false;
		takeDamage(damage);
		return true;
	}

	protected void deactivate() {
		setPressed(true);
		setVisible(false);
	}

	protected void tryAggro() {
		if (isDormant()) return;

		// Cheap per-axis rejections run first, then a circular range test, a bottom-edge height
		// test and a path check. With sightRange 400 and sightHeight 70, dx 300 and dy 50 give
		// 92500, which is under 160000 and passes.
		float dx = level.getHero().getX() - getX();
		if (dx > sightRange || dx < -sightRange) return;

		float dy = level.getHero().getY() - getY();
		if (dy > sightHeight || dy < -sightHeight) return;

		float dz = level.getHero().getBottom() - getBottom();

		if (dx * dx + dy * dy < sightRange * sightRange && dz * dz < sightHeight * sightHeight && level.pathClear(this,
				level.getHero(), 32, sightRange)) {
			facingRight = Math.random() < 0.5;
			activate();
		}
	}

	protected void tryAttackPlayer() {
		Hero hero = level.getHero();
		if (hero.isVanished()) return;
		if (hero.isEnergized()) return;
		// Called every attackInterval seconds while awake. It gives up when the hero is vanished
		// or energized, more than verticalRange apart by bottom edges, or more than attackRange
		// apart horizontally.
		if (Math.abs(hero.getBottom() - getBottom()) > verticalRange) return;

		float dx = hero.getX() - getX();
		if (Math.abs(dx) > attackRange) return;

		if (level.canReach(this, hero, 32)) {
			// With turnOnSight the enemy first turns to face the hero, then hands off to
			// onPlayerOverlap.
			if (turnOnSight) {
				if (facingRight && dx < 0) {
					turnAround();
				} else if (!facingRight && dx > 0) {
					turnAround();
				}
			}

			onPlayerOverlap(hero);
		}
	}

	protected void onPlayerOverlap(Hero hero) {
	}

	protected abstract void playIdleSound();

	public void onStomped() {
		// Setting stomped makes isBusy true and stops the awake branch of onFrame from running
		// attacks and behaviour.
		stomped = true;
		playDeathAnimation();
	}

	protected void onDeath() {
		// The died guard runs the death steps only once, even if several lethal hits arrive.
		if (died) return;

		died = true;
		// Cancelling timers keeps a pending afterstomp from firing after death.
		timers.cancelAll();
		setPressed(true);
		setHeld(true);

		healthBar.setVisible(false);
		worldScreen.detachActor(healthBar);
		spawnCoins();
		emitEvent(1);
		markExpired();
	}

	public void disableHealthBar() {
		healthBarEnabled = false;
	}

	public boolean isHealthBarEnabled() {
		return healthBarEnabled;
	}

	public void revive() {
		stomped = false;
		stopDeathAnimation();
	}

	abstract protected void playDeathAnimation();

	abstract protected void stopDeathAnimation();

	protected void turnAround() {
		if (turnCooldown > 0) return;
		facingRight ^= true;
	}

	public void flipFacing() {
		// Turns once, then locks all turns, including those from attack and hit logic, for 3
		// seconds.
		if (turnCooldown > 0) return;

		turnAround();
		turnCooldown = 3;
	}

	public float getDamage() {
		return damage;
	}

	public float getHealth() {
		return health;
	}

	public float getHealthRatio() {
		return health / maxHealth;
	}

	public int getCoinDrop() {
		return coinCount;
	}

	public boolean isDead() {
		return died;
	}

	public boolean isAwake() {
		return awake;
	}

	public boolean isStomped() {
		return stomped;
	}

	public boolean isDormant() {
		return dormant;
	}

	public boolean isBusy() {
		if (recoilTimer > 0) return true;
		if (damageTimer > 0) return true;
		if (stomped) return true;
		return false;
	}

	/**
	 * This path does not go through onDeath, so no coins are spawned and isDead() stays false.
	 */
	public void kill() {
		// Zeroes health and flashes the bar, then detaches the bar, expires the actor and queues
		// its removal from the level directly.
		timers.cancelAll();
		health = 0;
		healthBar.setHealth(health, maxHealth);
		healthBar.setColor(1, 1, 1, 1);
		healthBarTimer = 2;
		timers.cancelAll();
		setPressed(true);
		setHeld(true);

		healthBar.setVisible(false);
		worldScreen.detachActor(healthBar);
		emitEvent(1);
		markExpired();
		damageTimer = 0.5f;
		level.removeActorLater(this);
	}

	public void onProjectileHit(KameBlast projectile) {
	}

	public void wakeUp() {
		setPressed(true);
		contactTimer = 0.3f;
		dormant = false;
	}

	@Override
	public void onTimer(String name) {
		if (name.equals("afterstomp")) {
			// Ends the 0.5 s low-drag slide that onPlayerStomp started.
			airDrag = savedSpeed;
		}
	}

	public void clearCoins() {
		coins.clear();
	}

	public void setFacingRight(boolean right) {
		this.facingRight = right;
	}

	public void setDormant(boolean dormant) {
		this.dormant = dormant;
		// A dormant enemy is visible but fully transparent. It ignores blasts and bounces until
		// wakeUp clears the flag.
		if (dormant) {
			this.setPressed(false);
			this.setVisible(true);
			this.getColor().a = 0;
		}
	}

	protected abstract void updateBehaviour(float delta);

	public boolean onPlayerStomp(Hero hero) {
		if (isHurt()) {
			return false;
		}

		// Like onBounce, but it uses boot power and a fixed 0.5 s window.
		hitTimer = 0.5f;
		takeDamage(hero.getBootPower());
		// When isSimulated is false, airDrag drops to 0.1 for 0.5 s and the enemy is pushed 600
		// away from the hero. A hero to the right gives -600.
		if (!isSimulated()) {
			savedSpeed = airDrag;
			airDrag = 0.1f;
			timers.schedule("afterstomp", 0.5f);
			if (hero.getX() > getX()) {
				setVelocityX(-600);
			} else {
				setVelocityX(600);
			}
		}

		attackTimer = 1f;
		return true;
	}

	@Override
	protected void drawParts(Batch batch, float parentAlpha) {
		super.drawParts(batch, parentAlpha);
	}

	@Override
	public void setWorld(WorldScreen world) {
		super.setWorld(world);
		// A null world detaches the actor, so the level lookup and the pool setup are skipped.
		if (world != null) {
			world.addMainActor(healthBar);

			level = (BaseLevel) world;
			// Only the first attach sets health and fills the coin pool, so re-adding the actor
			// keeps its health. Subclass constructors must set maxHealth and coinCount before
			// this runs.
			if (!coinsCreated) {
				coinsCreated = true;
				health = maxHealth;
				coins = new Array();
				for (int i = 0; i < coinCount; i++) {
					coins.add(new Coin(true));
				}
			}
		}
	}

	protected void spawnCoins() {
		// An empty pool, which is the case after a previous spawn, drops nothing.
		if (coins.size == 0) return;

		// A single coin is launched straight up at 500.
		if (coins.size == 1) {
			Coin c = (Coin) coins.get(0);
			level.addToWorld(c);
			c.setX(getX());
			c.setY(getTop() - c.getHeight());
			c.setVelocityY(500);
		} else {
			float range = 90f;
			float step = range / coins.size;
			float baseAngle = 45;
			int i = 0;

			// spread the coins evenly over a 90 degree fan pointing up
			for (Object object : coins) {
				Coin coin = (Coin) object;
				level.addToWorld(coin);

				coin.setX(getX());
				coin.setY(getTop() - coin.getHeight());
				// With four coins, step is 22.5, so the launch angles are 56.25, 78.75, 101.25 and
				// 123.75 degrees.
				coin.setPolarVelocityDeg(500, step * i + 0.5f * step + baseAngle);
				i += 1;
			}
		}

		coins.clear();
	}

	@Override
	public void onFrame(float delta) {
		// Timers run first, so an afterstomp restore takes effect before this frame's behaviour.
		timers.update(delta);

		// The sprite is mirrored through its x scale rather than by swapping animations.
		if (facingRight) {
			setScaleX(1);
		} else {
			setScaleX(-1);
		}

		if (!isDead()) {
			if (hitTimer > 0) {
				hitTimer -= delta;
			}

			if (turnCooldown > 0) {
				turnCooldown -= delta;
			}

			if (awake) {
				if (!stomped) {
					attackTimer -= delta;
					// Resetting to attackInterval spaces the attack checks, which run every 0.5 s
					// by default.
					if (attackTimer < 0) {
						attackTimer = attackInterval;
						tryAttackPlayer();
					}
					updateBehaviour(delta);

					healthBar.setX(getX() - healthBar.getWidth() / 2);
					healthBar.setY(getTop() + healthBarOffset);
					healthBar.setColor(1, 1, 1, getColor().a * healthBar.getColor().a);
					soundTimer -= delta;
					if (soundTimer < 0) {
						playIdleSound();
						// The next idle sound plays 4 to 5 seconds later.
						soundTimer = MathUtils.random(1, 2f) + 3;
					}
				}

				// Falling below y 0 counts as death.
				if (getY() < 0) {
					onDeath();
				}
			} else {
				// Asleep: the scan is skipped while contactTimer runs and otherwise repeats every
				// 0.05 s.
				if (contactTimer > 0) {
					contactTimer -= delta;
					if (contactTimer <= 0) {
						if (overlaps(level.getHero())) {
							contactTimer = 0.1f;
						}
					}
				} else if (scanTimer <= 0) {
					tryAggro();
					scanTimer = 0.05f;
				} else {
					scanTimer -= delta;
				}

				if (enabled) {
					// A stomp that lands while asleep wakes the enemy directly into its death
					// animation and clears dormancy.
					if (stomped) {
						activate();
						playDeathAnimation();
						if (dormant) {
							dormant = false;
						}
					}
				}
			}
		} else {
			// A dead enemy that is no longer enabled is queued for removal.
			if (!enabled) {
				level.removeActorLater(this);
			}
		}

		if (healthBarTimer > 0) {
			healthBarTimer -= delta;
			if (healthBarTimer <= 0) {
				// Two seconds after the last damage, the bar fades out over 0.3 s.
				healthBar.addAction(Actions.alpha(0, 0.3f));
			}
		}

		if (recoilTimer > 0) recoilTimer -= delta;
		if (damageTimer > 0) damageTimer -= delta;
	}

	protected void activate() {
		appear();
		// Zeroing soundTimer plays an idle sound on the first awake frame.
		soundTimer = 0;
	}

	protected void appear() {
		setVisible(true);
		// Enabled enemies fade in over 0.4 s, and the others pop in at full opacity.
		if (enabled) {
			setColor(1, 1, 1, 0);
			addAction(Actions.alpha(1, 0.4f));
		} else {
			setColor(1, 1, 1, 1);
		}
		setPressed(false);
		awake = true;
		if (stomped) {
			playDeathAnimation();
		}
	}

	public boolean onPlayerHit(Hero hero) {
		// Turns to face the hero. The 1 s recoilTimer keeps isBusy true.
		if (hero.getX() > getX()) {
			if (!facingRight) turnAround();
		} else {
			if (facingRight) turnAround();
		}

		recoilTimer = 1;
		return true;
	}

	protected void takeDamage(float damage) {
		// Example: from a full 3 health, 1 damage leaves 2 and a two-thirds bar that stays opaque
		// for 2 s.
		timers.cancelAll();
		health -= damage;
		healthBar.setHealth(health, maxHealth);
		healthBar.setColor(1, 1, 1, 1);
		healthBarTimer = 2;

		if (health <= 0) {
			onDeath();
		}
		damageTimer = 0.5f;
		emitEvent(2);
	}

	public boolean onKnockbackHit(PhysicsActor owner, float damage) {
		// Knocked 300 away from the owner and 300 upward. An owner at the same x gives only the
		// upward push.
		if (owner.getX() < getX()) {
			if (facingRight) {
				turnAround();
			}
			setVelocityX(300);
		} else if (owner.getX() > getX()) {
			if (!facingRight) {
				turnAround();
			}

			setVelocityX(-300);
		}

		setVelocityY(300);
		onHurt();

		takeDamage(damage);
		return true;
	}
}
