/*
 * Skeleton enemy driven by per-frame timers and animation callbacks. updateBehaviour counts the
 * attack cooldown down and, while idle, starts a short walk each second. A hero overlap starts a
 * bone-throwing attack, hits and bounces knock it back, and on death it scatters six physics bone
 * pieces built once in init. Reaching idle after a stomp starts a dance. screamAndRun switches it
 * to a fleeing run that blocks walking and attacking and ends in death on the first actor bounce.
 */
package app.boss;

import app.animation.Animator;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Player.PlayerListener;
import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import game.level.Cat;
import game.level.Hero;
import game.level.KameBlast;
import game.level.BaseLevel;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class SkeletonEnemy extends Enemy {
  /**
   * Seconds before another overlap attack may start. It may go negative, and any value at or below
   * zero allows one.
   */
  private float attackCooldown;
  private float idleTimer;
  protected Animator animator;
  /**
   * Six pieces made once, placed by index in onDeath: 0 body, 1 head, 2 and 5 arms, 3 and 4 legs.
   */
  private Array bones;
  /**
   * Seconds of walking left; when it crosses zero the horizontal speed is cleared.
   */
  private float walkDuration;
  private boolean appeared = false;
  /**
   * Set to 1 s in activate, so appeared turns true about a second later even without the appear
   * track's finish callback.
   */
  private float appearTimer;
  private boolean screaming;
  /**
   * Shared with subclasses: scheduled 0.3 s into an attack, it spawns a type-1 bone at the
   * skeleton's position using the facing flag.
   */
  protected Scheduler.Callback throwBonesAction = new Scheduler.Callback() {
    public void run() {
      level.spawnBone(getX(), getY(), facingRight, 1);
      PocongGame.soundPlayer.play("skeleton_throw.ogg");
    }
  };
  
  private String danceName = "dance1";

  public SkeletonEnemy() {
    init();
  }
  
  private void init() {
    setSize(40, 95);
    bodyOffsetY = -14;
    // loadAnimator runs during construction, so an override cannot rely on subclass fields, which
    // are not yet initialised.
    animator = loadAnimator();
    attackInterval = 10;
    setAnimator(animator);
    animator.setAnimation("idle");
    // Every one-shot track goes back to idle when it finishes. The attack branches also stop
    // horizontal motion, so an attack never slides.
    animator.addListener(new PlayerListener() {

      // A stomp plays 'attacked2', whose finish returns to idle; that idle switch is what starts
      // the dance.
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

      public void animationFinished(Animation track) {
        if (track.name.equals("appear")) {
          animator.setAnimation("idle");
          attackTimer = 1;
          idleTimer = 1;
          appeared = true;
        } else if (track.name.equals("attack")) {
          animator.setAnimation("idle");
          setVelocityX(0);
        } else if (track.name.equals("attack_combo")) {
          animator.setAnimation("idle");
          setVelocityX(0);
        } else if (track.name.equals("attack2")) {
          animator.setAnimation("idle");
          setVelocityX(0);
        } else if (track.name.equals("attacked2")) {
          animator.setAnimation("idle");
        } else if (track.name.equals("walk")) {
          animator.setAnimation("idle");
          attackTimer = 0;
        }
        
      }

      public void mainlineKeyChanged(Mainline.Key e1, Mainline.Key e2) {
      }
    });

    bones = new Array();
    bones.add(new BoneChunk(0, "skeleton_body"));
    bones.add(new BoneChunk(1, "skeleton_head3"));
    bones.add(new BoneChunk(2, "skeleton_arm_upper"));
    bones.add(new BoneChunk(3, "skeleton_leg_lower"));
    bones.add(new BoneChunk(4, "skeleton_leg_lower"));
    bones.add(new BoneChunk(5, "skeleton_arm_upper"));
  }

  @Override
  public boolean onBounce(Hero hero) {
    if (!super.onBounce(hero)) return false;

    // Turns to face the hero, then is knocked away at 300 px/s and up at 400 px/s. With equal x
    // only the upward push applies.
    if (hero.getX() < getX()) {
      if (facingRight) turnAround();
      setVelocityX(600 / 2);
    } else if (hero.getX() > getX()) {
      if (!facingRight) turnAround();
      setVelocityX(-600 / 2);
    }

    setVelocityY(800 / 2);
    animator.setAnimation("attacked");

    // cancel any action
    attackTimer = 0;
    attackCooldown = 1;
    walkDuration = 0;

    return true;
  }

  @Override
  protected void onBounce(PhysicsActor actor) {
    super.onBounce(actor);
    // Only screamAndRun sets 'run', so a fleeing skeleton dies on its first actor bounce; any
    // other bounce just reverses facing.
    if (animator.getCurrent().name.equals("run")) {
      onDeath();
    } else {
      turnAround();
    }
  }

  @Override
  protected void onHurt() {
    animator.setAnimation("attacked");
  }

  @Override
  public boolean onDamaged(KameBlast kame, float damage) {
    boolean result = super.onDamaged(kame, damage);
    if (result) {
      // Each chunk's velocity is ten times its offset from the blast: a chunk 30 px right of and
      // 10 px above it gets (300, 100).
      for (int i = 0, n = bones.size; i < n; i++) {
        BoneChunk bone = (BoneChunk) bones.get(i);
        bone.setVelocity((bone.getX() - kame.getX()) * 10, (bone.getY() - kame.getY()) * 10);
      }
    }

    // Survivors recoil at 300 px/s only if the spot 2 px past the edge they move toward is free,
    // keeping them out of walls; the 200 px/s hop always applies.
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

  /**
   * Short-lived 8×8 debris with 0.8 restitution, removed when it leaves the view or when its 1 to
   * 2 s lifetime runs out.
   */
  private class BoneChunk extends PhysicsActor {
    private int boneIndex;
    private float lifeTimer;
  
    public BoneChunk(int boneIndex, String filename) {
      this.boneIndex = boneIndex;
      setPressed(true);
      setSize(8, 8);
      Image image = PocongGame.createImage(filename);
      setImage(image);
      restitution = 0.8f;
    }

    @Override
    public void onOutOfView(float delta) {
      super.onOutOfView(delta);
      worldScreen.removeActorLater(this);
    }
  
    @Override
    public void setWorld(WorldScreen world) {
      super.setWorld(world);
      if (world == null) return;
      setAngularSpeed(MathUtils.random(-560f, 560f));
      setVelocityY(MathUtils.random(200f, 400f));
      lifeTimer = MathUtils.random(1f, 2f);
  
      if (boneIndex == 2) {
        setVelocityX(MathUtils.random(20f, 100f));
      } else if (boneIndex == 3) {
        setVelocityX(MathUtils.random(20f, 100f));
      } else if (boneIndex == 4) {
        setVelocityX(MathUtils.random(-100f, -20f));
      } else if (boneIndex == 5) {
        setVelocityX(MathUtils.random(-100f, -20f));
      }
    }
  
    @Override
    public void onFrame(float delta) {
      super.onFrame(delta);
      lifeTimer -= delta;
      if (lifeTimer < 0) {
        worldScreen.removeActorLater(this);
      }
    }
  
    @Override
    protected void onOverlap(PhysicsActor b) {
      super.onOverlap(b);
      setAngularSpeed(MathUtils.random(-560f, 560f));
    }
  }

  @Override
  protected void onDeath() {
    super.onDeath();
    // Pieces spawn only while enabled, laid out like a body: head 32 px up, arms 10 px out and up,
    // legs 7 px out and 27 px down. The skeleton is queued for removal either way.
    if (enabled) {
      BoneChunk bone = (BoneChunk) bones.get(0);
      bone.setPosition(getX(), getY());
      level.addToWorld(bone);
  
      bone = (BoneChunk) bones.get(1);
      bone.setPosition(getX(), getY() + 32);
      level.addToWorld(bone);
  
      bone = (BoneChunk) bones.get(2);
      bone.setPosition(getX() + 10, getY() + 10);
      level.addToWorld(bone);
  
      bone = (BoneChunk) bones.get(3);
      bone.setPosition(getX() + 7, getY() - 27);
      level.addToWorld(bone);
  
      bone = (BoneChunk) bones.get(4);
      bone.setPosition(getX() - 7, getY() - 27);
      level.addToWorld(bone);
  
      bone = (BoneChunk) bones.get(5);
      bone.setPosition(getX() - 10, getY() + 10);
      level.addToWorld(bone);
  
      PocongGame.soundPlayer.play("skeleton_destroyed.ogg");
    }

    level.removeActorLater(this);
  }

  @Override
  protected void playDeathAnimation() {
    if (screaming) return;
    if (!awake) return;
    if (isSimulated()) return;

    // Picks dance1 or dance2; if the sprite lacks it, nothing changes. The start time follows the
    // boost clock: a boost time of 3.25 gives 1 − 0.25 = 0.75.
    danceName = "dance" + MathUtils.random(1, 2);
    if (animator.hasAnimation(danceName)) {
      animator.setAnimation(danceName);
      float t = 1 - (level.getBoostTime() % 1f);
      animator.setTime(t);
      alwaysDraw = true;
      setVelocityX(0);
    }
  }

  @Override
  protected void playIdleSound() {
    PocongGame.soundPlayer.play("skeleton.ogg");
  }

  @Override
  protected void onPlayerOverlap(Hero hero) {
    super.onPlayerOverlap(hero);
    if (hero.isEnergized()) return;
    if (isSimulated()) return;
    // Attacks only from idle, so an attack, knockback or walk already running is never restarted.
    if (attackCooldown <= 0 && animator.getCurrent().name.equals("idle")) {
      attackCooldown = randomAttackDelay();
      attack(hero);
    }
  }

  @Override
  public boolean onPlayerStomp(Hero hero) {
    if (super.onPlayerStomp(hero)) {
      animator.setAnimation("attacked2");
      return true;
    }

    return false;
  }

  @Override
  protected void stopDeathAnimation() {
    if (!awake) return;
    animator.setAnimation("idle");
    alwaysDraw = false;
  }

  @Override
  protected void updateBehaviour(float delta) {
    attackCooldown -= delta;

    idleTimer -= delta;
    // Each idle second starts a 0.6 s walk at 100 px/s in the facing direction, covering about 60
    // px before walkDuration clears the speed.
    if (idleTimer < 0 && animator.getCurrent().name.equals("idle") && !isSimulated()) {
      idleTimer = 1;
      animator.setAnimation("walk");
      if (facingRight) {
        setVelocityX(400 / 4);
      } else {
        setVelocityX(-400 / 4);
      }
      walkDuration = 0.6f;
    }

    if (walkDuration > 0) {
      walkDuration -= delta;
      if (walkDuration <= 0) {
        setVelocityX(0);
      }
    }

    if (appearTimer > 0) {
      appearTimer -= delta;
      if (appearTimer < 0) {
        appeared = true;
      }
    }
  }

  public void screamAndRun(Cat cat) {
    // The 10000 s timers effectively switch off attacks and idle walks. Zero air drag keeps the
    // 300 px/s run going away from the cat.
    screaming = true;
    attackTimer = 10000;
    attackCooldown = 10000;
    idleTimer = 10000;
    walkDuration = 10000;

    animator.setAnimation("run");
    airDrag = 0;
    health = 0.01f;
    if (cat.getX() < getX()) {
      setVelocityX(600 / 2);
      setScaleX(1);
      setFacingRight(true);
    } else {
      setVelocityX(-600 / 2);
      setScaleX(-1);
      setFacingRight(false);
    }

    PocongGame.soundPlayer.play("scream.ogg");
  }

  protected Animator loadAnimator() {
    return BaseLevel.getAnimation("scml/skeleton.scml");
  }

  protected float randomAttackDelay() {
    return MathUtils.random(4f, 8f);
  }

  public boolean hasAppeared() {
    return appeared;
  }

  public boolean isScreaming() {
    return screaming;
  }

  /**
   * Subclasses replace the whole attack; this one plays 'attack' and throws one bone 0.3 s in.
   */
  protected void attack(Hero hero) {
    animator.setAnimation("attack");
    timers.schedule(0.3f, throwBonesAction);
  }

  /**
   * Waking plays 'appear' and holds off attacks and idle walks for 2 s.
   */
  @Override
  protected void activate() {
    super.activate();
    animator.setAnimation("appear");
    attackTimer = 2;
    idleTimer = 2;
    appearTimer = 1;
  }

  @Override
  protected void onOverlap(PhysicsActor actor) {
    super.onOverlap(actor);
    // Any overlap halts a living, non-fleeing skeleton and drops it to idle, cutting short a walk
    // or attack animation.
    if (!screaming && !isDead()) {
      setVelocityX(0);
      animator.setAnimation("idle");
    }
  }

  /**
   * While fleeing, a hero hit is reported as handled without calling super or changing animation.
   */
  @Override
  public boolean onPlayerHit(Hero hero) {
    if (isScreaming()) return true;

    super.onPlayerHit(hero);
    animator.setAnimation("attack2");
    return true;
  }
}
