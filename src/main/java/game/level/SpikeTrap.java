/*
 * Animated spike strip that attacks on hero contact and hurts only during part of its attack
 * animation. onPlayerContact starts the attack, onFrame counts attackTimer while it runs, and the
 * animation listener returns to idle and clears the flag when the attack animation finishes. Out
 * of view the animation still advances.
 */
package game.level;

import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import app.animation.Animator;
import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class SpikeTrap extends PhysicsActor {
	protected Animator animation;
	private boolean attacking;
	private float attackTimer = 0.0f;

	public SpikeTrap() {
		setSize(100.0f, 8.0f);
		animation = new Animator("scml/trap1.scml", PocongGame.getAtlas());
		animation.setAnimation("idle");
		setAnimator(animation);
		animation.setFrameRate(12);
		originX = -45.0f;
		originY = -5.0f;
		animation.addListener(new Player.PlayerListener() {
			@Override
			public void preProcess(Player event) {
			}

			@Override
			public void postProcess(Player event) {
			}

			@Override
			public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key current) {
			}

			@Override
			public void animationChanged(Animation oldTrack, Animation newTrack) {
			}

			@Override
			public void animationFinished(Animation track) {
				if (track.name.equals("attack")) {
					animation.setAnimation("idle");
					attacking = false;
				}
			}
		});
	}

	private void knockBack(Hero hero) {
		if (hero.isInvulnerable()) {
			return;
		}
		hero.takeHit(this);
		// Dust appears halfway between trap origin and hero, raised 40 units; e.g. trap at y 100
		// and hero at 200 give y 190.
		float impactY = getY() + (hero.getY() - getY()) / 2.0f + 40.0f;
		float impactX = getX() + originX + (hero.getX() - (getX() + originX)) / 2.0f;
		((BaseLevel) worldScreen).spawnDust(impactX, impactY);
		PocongGame.soundPlayer.play("hit2.ogg");
	}

	@Override
	public void onOutOfView(float delta) {
		animation.update(delta);
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		if (attacking) {
			attackTimer += delta;
		}

	}

	protected boolean canHit(Hero hero) {
		// Only a hero whose left edge lies left of the trap's left edge can be hit.
		return hero.getLeft() < getLeft();
	}

	public void onPlayerContact(Hero hero) {
		if (canHit(hero)) {
			// The first qualifying contact only starts the attack and returns without damage;
			// later contacts hurt, e.g. at 0.1 s into the attack but not at 0.3 s.
			if (!attacking) {
				attackTimer = 0.0f;
				attacking = true;
				animation.setAnimation("attack");
				return;
			}

			// only the short window of the attack animation hurts
			if (attackTimer > 0.05f && attackTimer < 0.2f) {
				knockBack(hero);
			}
		}

	}
}
