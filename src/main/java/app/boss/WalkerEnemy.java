/*
 * Walking enemy that lunges on a fixed two-second cycle. updateBehaviour calls moveRandomly, which
 * plays 'move' and schedules a 'move' timer; onTimer then sets 500 px/s in the facing direction.
 * Hits, bounces and stomps switch to reaction tracks that the listener returns to idle. Idle after
 * a stomp starts a 24 fps dance. GunnerEnemy reuses this setup and swaps the sprite through
 * loadAnimator.
 */
package app.boss;

import game.level.Hero;
import game.level.KameBlast;
import game.level.BaseLevel;

import app.animation.Animator;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Player.PlayerListener;
import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;

import com.badlogic.gdx.math.MathUtils;

public class WalkerEnemy extends Enemy implements Scheduler.TimerListener {
  /**
   * Seconds until the next lunge. It starts at 0, so the first lunge begins on the first update.
   */
  private float moveTimer;
  protected Animator animator;

  public WalkerEnemy() {
    init();
  }

  private void init() {
    setSize(60, 52);
    animator = loadAnimator();
    setAnimator(animator);
    animator.setFrameRate(12);
    animator.addListener(new PlayerListener() {
      public void animationChanged(Animation prev, Animation curr) {
        if (curr.name.equals("idle")) {
          if (stomped) {
            playDeathAnimation();
          }
        }
      }

      public void preProcess(Player e) {
      }

      public void postProcess(Player e) {
      }

      // These tracks go back to idle when they finish.
      public void animationFinished(Animation track) {
        if (track.name.equals("move")) {
          animator.setAnimation("idle");
        } else if (track.name.equals("stomped")) {
          animator.setAnimation("idle");
        } else if (track.name.equals("attack")) {
          animator.setAnimation("idle");
        } else if (track.name.equals("attacked")) {
          animator.setAnimation("idle");
        }
      }

      public void mainlineKeyChanged(Mainline.Key e1, Mainline.Key e2) {
      }
    });

    animator.setAnimation("idle");
    originY = -10;
    airDrag = 0.1f;
  }

  private void moveRandomly() {
    // No lunge while recoiling; the 2 s cycle still restarts, so the next try comes two seconds
    // later.
    if (animator.getCurrent().name.equals("attacked")) return;

    // The animation starts now. The 500 px/s push comes 0.5 s later in onTimer.
    timers.schedule("move", 0.5f);
    animator.setAnimation("move");
  }

  @Override
  public boolean onBounce(Hero hero) {
    if (!super.onBounce(hero)) return false;

    // Knockback away from the hero at 600 px/s with no upward push. Cancelling the timers keeps a
    // pending lunge push from overriding it.
    if (hero.getX() < getX()) {
      if (facingRight) turnAround();
      setVelocityX(600);
    } else if (hero.getX() > getX()) {
      if (!facingRight) turnAround();
      setVelocityX(-600);
    }

    animator.setAnimation("attacked");

    timers.cancelAll();

    return true;
  }

  @Override
  protected void onBounce(PhysicsActor actor) {
    super.onBounce(actor);
    // Simulated copies bounce without turning around.
    if (isSimulated()) return;
    turnAround();
  }

  @Override
  protected void onHurt() {
    animator.setAnimation("attacked");
  }

  @Override
  public boolean onDamaged(KameBlast kame, float damage) {
    boolean result = super.onDamaged(kame, damage);
    // Survivors recoil at 300 px/s only if 2 px past the edge they move toward is free, plus a 200
    // px/s hop.
    if (health > 0) {
      if (kame.getX() < getX()) {
        if (facingRight) turnAround();
        if (isFreeAt(getRight() + 2, getY())) {
          setVelocityX(600 / 2);
        }
      } else if (kame.getX() > getX()) {
        if (!facingRight) turnAround();
        if (isFreeAt(getLeft() - 2, getY())) {
          setVelocityX(-600 / 2);
        }
      }

      setVelocityY(400 / 2);
      animator.setAnimation("attacked");
    }

    return result;
  }

  @Override
  protected void onDeath() {
    // isDead is read before super.onDeath, so a call while already dead does not restart 'die'.
    if (!isDead()) {
      animator.setAnimation("die");
    }

    super.onDeath();
  }

  @Override
  public void onTimer(String event) {
    super.onTimer(event);
    if (event.equals("move")) {
      if (facingRight) {
        setVelocityX(500);
      } else {
        setVelocityX(-500);
      }
    }
  }

  private String danceName = "dance1";

  @Override
  protected void playDeathAnimation() {
    if (!awake) return;
    if (isSimulated()) return;

    // Dances at 24 fps, twice the normal rate, from a time synced to the boost clock: a boost time
    // of 3.25 starts at 0.75. stopDeathAnimation restores 12 fps.
    danceName = "dance" + MathUtils.random(1, 2);
    if (animator.hasAnimation(danceName)) {
      animator.setAnimation(danceName);
      animator.setFrameRate(24);
      float t = 1 - (level.getBoostTime() % 1f);
      animator.setTime(t);
      alwaysDraw = true;
      setVelocityX(0);
    }
  }

  @Override
  protected void playIdleSound() {
    PocongGame.soundPlayer.play("hihi.ogg");
  }

  @Override
  public boolean onPlayerStomp(Hero hero) {
    if (!super.onPlayerStomp(hero)) return false;
    animator.setAnimation("stomped");
    return true;
  }

  @Override
  protected void stopDeathAnimation() {
    if (!awake) return;
    animator.setAnimation("idle");
    alwaysDraw = false;
    animator.setFrameRate(12);
  }
  
  @Override
  public void updateBehaviour(float delta) {
    moveTimer -= delta;
    if (moveTimer < 0) {
      moveTimer = 2;
      moveRandomly();
    }
  }

  protected Animator loadAnimator() {
    return BaseLevel.getAnimation("scml/suster.scml");
  }

  /**
   * Every hero hit plays 'attack' and reports true, whatever super returns.
   */
  @Override
  public boolean onPlayerHit(Hero hero) {
    super.onPlayerHit(hero);
    animator.setAnimation("attack");
    return true;
  }

}
