/*
 * Skeleton variant that attacks every 2 to 5 seconds instead of 4 to 8. Each attack throws the
 * usual bone at 0.3 s and then a second, type-2 bone at 0.5 s.
 */
package app.boss;

import game.level.Hero;

import app.core.Scheduler;

import com.badlogic.gdx.math.MathUtils;

public class ComboSkeletonEnemy extends SkeletonEnemy {
  private Scheduler.Callback comboHitAction = new Scheduler.Callback() {
    public void run() {
      level.spawnBone(getX(), getY(), facingRight, 2);
    }
  };

  @Override
  protected float randomAttackDelay() {
    return MathUtils.random(2f, 5f);
  }

  @Override
  protected void attack(Hero hero) {
    animator.setAnimation("attack_combo");
    timers.schedule(0.3f, throwBonesAction);
    timers.schedule(0.5f, comboHitAction);
  }
}
