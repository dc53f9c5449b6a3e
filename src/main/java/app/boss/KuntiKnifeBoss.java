/*
 * A KuntiJumper that throws knife volleys when the hero overlaps it and the cooldown has run out.
 * A volley plays attack5 and spawns three knives 0.15 s apart into knivesInFlight. At 1.5 s the
 * volley either relaunches the tracked knives, if the boss is still idle, or releases them. Dying
 * also releases every tracked knife. The inherited shouldAttack still runs from onBounce and
 * onPlayerStomp.
 */
package app.boss;

import app.assets.PocongGame;
import com.badlogic.gdx.utils.Array;
import app.animation.Animator;
import game.level.Hero;
import game.level.BaseLevel;
import game.level.PooledKnife;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import java.util.Iterator;

public class KuntiKnifeBoss extends KuntiJumper {

	/**
	 * Holds the knives of the current volley until launchKnives or clearKnivesInFlight empties it.
	 */
	private Array knivesInFlight = new Array();
	/**
	 * Counts down in updateBehaviour; a volley needs it below zero and then sets it to 3, while a
	 * refused volley sets it to 1.
	 */
	private float knifeCooldown;
	/**
	 * It has no initializer, so the value createAnimator assigns during the superclass constructor
	 * survives this class's field initialization.
	 */
	private Animator bossAnimator;

	public KuntiKnifeBoss() {
		sightRange = 650;
		attackRange = 640;
	}

	@Override
	protected Animator createAnimator() {
		bossAnimator = BaseLevel.getAnimation("scml/kunti3.scml");
		// This listener is added alongside the one KuntiJumper.init attaches to the same animator,
		// so both react to each event.
		bossAnimator.addListener(new Player.PlayerListener() {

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
				if (track.name.equals("attack5")
						|| track.name.equals("attack6")) {
					bossAnimator.setAnimation("idle");
				}
			}

		});

		return bossAnimator;
	}
	
	/**
	 * Refused while not idle, while simulated or while mid-attack, retrying after 1 s in each
	 * case. Otherwise the boss turns to face the hero and schedules three knives and the knifeup
	 * step.
	 */
	private void throwKnifeVolley() {
		if (!bossAnimator.getCurrent().name.equals("idle")) {
			knifeCooldown = 1;
			return;
		}
		if (isSimulated()) {
			knifeCooldown = 1;
			return;
		}
		if (attacking) {
			knifeCooldown = 1;
			return;
		}

		float d = level.getHero().getX() - getX();
		if (d > 0 && !facingRight) {
			turnAround();
		} else if (d < 0 && facingRight) {
			turnAround();
		}
		bossAnimator.setAnimation("attack5");
		timers.schedule("attackknife1", 0.15f);
		timers.schedule("attackknife2", 0.30f);
		timers.schedule("attackknife3", 0.45f);
		timers.schedule("knifeup", 1.5f);
		PocongGame.soundPlayer.play("knife.ogg");
	}

	private void clearKnivesInFlight() {
		Iterator ite = knivesInFlight.iterator();
		while (ite.hasNext()) {
			PooledKnife k = (PooledKnife) ite.next();
			k.setWaitForHit(true);
			if (k.isPressed()) {
				k.arm();
			}
		}
		knivesInFlight.clear();
	}
	
	private void launchKnives() {
		Iterator ite = knivesInFlight.iterator();
		while (ite.hasNext()) {
			PooledKnife k = (PooledKnife) ite.next();
			k.setWaitForHit(true);
			if (k.isHit()) {
				k.arm();
			} else if (!k.isLanded()) {
				k.setWaitForHit(true);
			} else {
				// A knife flipped on X carries a 180 offset in its rotation; removing it and
				// negating gives the new angle, e.g. rotation 30 unflipped relaunches at -30.
				float angle = k.getScaleX() < 0 ? k.getRotation() - 180
						: k.getRotation();
				angle = -angle;
				k.setPressed(false);
				k.setHeld(false);
				k.setPolarVelocityDeg(400, angle);
				if (k.velocity.x < 0) {
					k.setScaleX(-1);
					k.setRotation(angle + 180);
				} else {
					k.setScaleX(1);
					k.setRotation(angle);
				}
				PocongGame.soundPlayer.play("knife.ogg");
			}
		}
		knivesInFlight.clear();
	}
	
	/**
	 * Spawns a pooled knife moving at 400 along the angle, facing its direction of travel with
	 * waitForHit off, and tracks it for knifeup.
	 */
	private void spawnKnife(float angle, float x, float y) {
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
		k.setWaitForHit(false);
		knivesInFlight.add(k);
	}
	
	@Override
	protected void onDeath() {
		super.onDeath();
		clearKnivesInFlight();
	}

	@Override
	public void onTimer(String task) {
		super.onTimer(task);

		// Facing right aims at -20 from 60 units to the right; facing left mirrors this to -160
		// from 60 units to the left. The three knives fan by +5, 0 and -5, e.g. -15, -20 and -25
		// when facing right.
		float angle = 0;
		float offsetX = 0;
		if (facingRight) {
			// right
			angle = -20;
			offsetX = 60;
		} else {
			// left
			angle = -160;
			offsetX = -60;
		}

		if (task.equals("attackknife1")) {
			spawnKnife(angle + 5, getX() + offsetX, getY() + 34);
		} else if (task.equals("attackknife2")) {
			spawnKnife(angle, getX() + offsetX, getY() + 34);
		} else if (task.equals("attackknife3")) {
			spawnKnife(angle - 5, getX() + offsetX, getY() + 34);
		} else if (task.equals("knifeup")) {
			// If the boss has left idle by 1.5 s, the knives are released instead of relaunched.
			if (!bossAnimator.getCurrent().name.equals("idle")) {
				clearKnivesInFlight();
			} else {
				bossAnimator.setAnimation("attack6");
				launchKnives();
			}
		}
	}

	@Override
	protected void onPlayerOverlap(Hero o) {
		super.onPlayerOverlap(o);
		if (!o.isEnergized()
				&& knifeCooldown < 0) {
			knifeCooldown = 3;
			throwKnifeVolley();
		}
	}

	@Override
	public void updateBehaviour(float delta) {
		// Replaces KuntiJumper.updateBehaviour without calling it, so the jump timer is never
		// counted down here.
		knifeCooldown -= delta;
		if (isSimulated()) {
			if (bossAnimator.getCurrent().name.equals("idle")) {
				bossAnimator.setAnimation("landing");
				speedScale = .3f;
			}
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		// Off screen the animator is advanced here, so animationFinished can still return attack5
		// and attack6 to idle.
		if (offScreen) {
			bossAnimator.update(delta);
		}
	}
}
