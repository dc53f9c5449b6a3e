/*
 * Walking enemy that also shoots at the hero. Each overlap with a non-energized hero, once the
 * two-second cooldown has run out, checks range (512 px), that the hero is not lower, the shot
 * angle and reachability. If the enemy faces away, it only turns around, and the shot waits for a
 * later overlap. A shot plays 'attack2', restarts the cooldown and fires a 500 px/s bullet from
 * the gun offset. onFrame counts the cooldown down.
 */
package app.boss;

import game.level.Hero;
import game.level.BaseLevel;

import app.animation.Animator;
import app.assets.PocongGame;

import com.badlogic.gdx.math.MathUtils;

public class GunnerEnemy extends WalkerEnemy {
  private float shotCooldown;
  private static Animator sharedAnimator;

  private void fireGun(float angle) {
    float shiftX = facingRight ? 27 : -27;
    float shiftY = -6;
    level.spawnEnemyBullet(getX() + shiftX, getY() + shiftY).setPolarVelocity(500, angle);
    PocongGame.soundPlayer.play("gun.mp3");
  }

  private void tryShoot(Hero hero) {
    float hdistance = hero.getX() - getX();
    if (Math.abs(hdistance) > 512) return;
    if (hero.getBottom() < getBottom()) return;

    // Only shallow angles pass: right-hand angles above 0.436 rad and left-hand angles below 2.704
    // rad are rejected. For example, a hero 200 px right and 50 px higher gives atan2(50, 200) ≈
    // 0.245, so it fires; 150 px higher gives ≈ 0.64, so it does not.
    float angle = MathUtils.atan2(level.getHero().getY() - getY(), hdistance);
    if (angle < 1.57f) {
      if (angle > 0.43611112f) return;
    } else {
      if (angle < 2.703889f) return;
    }

    if (!level.canReach(hero, this, 32)) return;

    if (hdistance > 0 && !facingRight) {
      turnAround();
      return;
    } else if (hdistance < 0 && facingRight) {
      turnAround();
      return;
    }

    onPlayerHit(hero);
    animator.setAnimation("attack2");
    shotCooldown = 2;
    fireGun(angle);
  }

  @Override
  protected void onPlayerOverlap(Hero hero) {
    super.onPlayerOverlap(hero);

    if (hero.isEnergized()) return;
    if (shotCooldown > 0) return;
    tryShoot(hero);
  }

  @Override
  public void dispose() {
    if (sharedAnimator != null) {
      sharedAnimator.dispose();
      sharedAnimator = null;
    }
    super.dispose();
  }
  
  @Override
  protected Animator loadAnimator() {
    return BaseLevel.getAnimation("scml/suster1.scml");
  }

  @Override
  public void onFrame(float delta) {
    super.onFrame(delta);
    if (shotCooldown > 0) shotCooldown -= delta;
  }
}
