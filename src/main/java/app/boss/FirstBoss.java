/*
 * Drives a boss that hops toward the hero, counters with high leaps, and at health thresholds
 * vanishes for a while before dropping back above the hero. When thinkTimer runs out,
 * updateBehaviour calls either jumpAttack or jumpTowardTarget. jumpAttack sets jumpPending, which
 * makes the next jump() call use jumpUp instead of attackFallback. takeDamage saves lastHealth,
 * applies damage, then lets checkHealthPhase compare the two and arm hideCooldown, whose expiry
 * calls hide. Hiding ends when hiddenTimer runs out and onShow restores the boss.
 */
package app.boss;

import game.level.Hero;
import game.level.KameBlast;

import app.animation.Animator;
import app.assets.GameConfig;
import app.assets.PocongGame;
import app.physics.PhysicsActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FirstBoss extends Pocong {

    /**
     * Set to 2 by every takeDamage and counted down in updateBehaviour; while it is positive,
     * onBounce and onPlayerStomp may answer with a counter leap.
     */
    private float attackCooldown;
    private float hideCooldown;
    private boolean hiding;
    private float hiddenTimer;
    private boolean jumpPending;
    private float leapTimer;
    private float lastHealth;
    /**
     * Probability per decision of choosing jumpAttack over jumpTowardTarget; checkHealthPhase
     * raises it from 0.25 to 0.5 and then to 0.6.
     */
    private float hideChance;
    private int hideCount;
    protected float hitDamage;
    protected float jumpScale;

    private boolean hasHeadThree;
    private boolean hasHeadTwo;

    public FirstBoss() {
        hideChance = 0.25f;
        hideCount = 0;
        jumpScale = 2.0f;
        hasHeadThree = false;
        hasHeadTwo = false;
        cullRange = 600.0f;
        hitDamage = 4.0f;
        bounceStun = 2.0f;
        healthBarOffset = 40.0f;
        setHealthScale(25.0f);
        coinCount = 7;
        bodyOffsetY = 15.0f;
        setSize(60.0f, 210.0f);
        minSpeedY = -910.0f;
        jumpForce = 600.0f;
        runSpeed = 350.0f;
        fadeSpeed = 100.0f;
        healthBar.setVisible(false);
    }

    /**
     * Ends a hide: makes the boss opaque and solid again, stops it, and drops it in at the hero's
     * X, one stage height above the hero.
     */
    private void onShow() {
        hiding = false;
        getColor().a = 1.0f;
        ignoreCollision = false;
        setVelocity(0.0f, 0.0f);

        float playerX = level.getHero().getX();
        float playerY = level.getHero().getY() + level.getStageHeight();

        Gdx.app.log("Boss1", "show");
        Gdx.app.log("Boss1", "hero x = " + playerX);
        setX(playerX);
        setY(playerY);

        Gdx.app.log("Boss1", "boss x = " + this.getX());

        // If that spot overlaps something, the boss shifts 100 units: to the hero's left when its
        // right edge is past the hero's X, otherwise to the right.
        if (level.findCollider(this) != null) {
            Gdx.app.log("Boss1", "Shift");
            if (getRight() > playerX) {
                setX(playerX - 100.0f);
            } else if (getLeft() < playerX) {
                setX(playerX + 100.0f);
            }
        }

        this.playIdleSound();
        this.emitEvent(1003);
    }

    /**
     * jumpPending is set after jumpTowardTarget, so the next jump() call performs jumpUp at this
     * scale instead of attackFallback.
     */
    private void leap(float scale) {
        this.leapTimer = 0.3f;
        this.setPressed(true);
        this.jumpScale = scale;
        this.jumpTowardTarget(false);
        this.jumpPending = true;
    }

    public boolean onBounce(Hero hero) {
        // A counter is possible only within 2 seconds of taking damage; then 75% of bounces become
        // a jump attack and the bounce is refused.
        if (this.attackCooldown > 0.0f && Math.random() < 0.75) {
            this.jumpAttack();
            return false;
        } else {
            return super.onBounce(hero);
        }
    }

    protected void jumpUp() {
        // With jumpForce 600 and the default jumpScale 2 this launches at 1200 up, plus 350
        // sideways in the facing direction.
        this.setVelocityY(this.jumpForce * this.jumpScale);
        if (this.facingRight) {
            this.setVelocityX(this.runSpeed);
        } else {
            this.setVelocityX(-this.runSpeed);
        }
        PocongGame.soundPlayer.play("jump.ogg");
    }

    public void setHealthScale(float value) {
        // Health and max health scale with GameConfig.bossHealthPercent. For example, a value of 25 with
        // bossHealthPercent 400 gives 25 * 400 / 100 = 100.
        this.health = this.maxHealth = value * GameConfig.bossHealthPercent / 100.0f;
    }

    public boolean onDamaged(KameBlast blast, float damage) {
        // Damage is always hitDamage, not the blast's value. The boss turns to face the blast and
        // is pushed away from it, 300 sideways and 200 up, with no sideways push when the X values
        // are equal.
        this.takeDamage(this.hitDamage);
        blast.hitTarget();
        if (blast.getX() < this.getX()) {
            if (this.facingRight) {
                this.turnAround();
            }
            this.setVelocityX(300.0f);
        } else if (blast.getX() > this.getX()) {
            if (!this.facingRight) {
                this.turnAround();
            }

            this.setVelocityX(-300.0F);
        }

        this.setVelocityY(200.0f);
        this.animator.setAnimation("attacked");
        return true;
    }

    public void setHeadThree() {
        hasHeadThree = true;
        this.animator.replaceImage("boss1_head.png", "boss1_head3.png");
    }

    public void setHeadTwo() {
        hasHeadTwo = true;
        this.animator.replaceImage("boss1_head.png", "boss1_head2.png");
    }

    public void onStomped() {
    }

    public void onTimer(String event) {
        super.onTimer(event);
        if (event.equals("jump_high")) {
            this.jumpUp();
        } else if (event.equals("onhide")) {
            this.emitEvent(1002);
        }

    }

    protected void playIdleSound() {
        if (!this.hiding && this.enabled) {
            PocongGame.soundPlayer.play("boss1.ogg");
        }
    }

    public void onAttach(PhysicsActor other) {
        super.onAttach(other);
        float velocityY = this.velocity.y;
        // Landing speed picks the effect: faster than 900 downward emits event 1001, between 100
        // and 900 plays the ground hit sound, and slower landings are silent.
        if (velocityY < -900.0f) {
            this.emitEvent(1001);
        } else if (velocityY < -100.0f) {
            PocongGame.soundPlayer.play("hit_ground.ogg");
        }

    }

    public boolean onPlayerStomp(Hero hero) {
        if (this.attackCooldown > 0.0f && Math.random() < 0.5) {
            this.jumpAttack();
            return false;
        } else {
            return super.onPlayerStomp(hero);
        }
    }

    public void hide() {
        this.hiding = true;
        this.setVelocityY(this.jumpForce * 3.0f);
        if (this.facingRight) {
            this.setVelocityX(this.runSpeed);
        } else {
            this.setVelocityX(-this.runSpeed);
        }
        PocongGame.soundPlayer.play("jump.ogg");
        // The first hide lasts 10 seconds and every later one 20; hideCount is incremented after
        // this check.
        if (hideCount == 0) {
            this.hiddenTimer = 10.0f;
        } else {
            this.hiddenTimer = 20.0f;
        }
        this.timers.schedule("onhide", 1.0f);
        hideCount++;
    }

    public void updateBehaviour(float delta) {
        this.thinkTimer -= delta;
        if (this.thinkTimer < 0.0f) {
            this.thinkTimer = 1.0f;
            // The roll uses hideChance, so later health phases make jump attacks more frequent; a
            // disabled boss always takes the jumpTowardTarget branch.
            if ((float) Math.random() < hideChance && this.enabled) {
                this.jumpAttack();
            } else {
                this.jumpTowardTarget(false);
            }
        }

        if (this.attackCooldown > 0.0f) {
            this.attackCooldown -= delta;
        }

        if (this.hideCooldown > 0.0f) {
            this.hideCooldown -= delta;
            if (this.hideCooldown <= 0.0f) {
                this.hide();
            }
        }

        if (this.hiding) {
            this.hiddenTimer -= delta;
            if (this.hiddenTimer < 0.0f) {
                this.hiding = false;
                this.onShow();
            }
        }
    }

    protected Animator createAnimator() {
        return new Animator("scml/boss1.scml", PocongGame.getAtlas());
    }

    public void onFrame(float delta) {
        super.onFrame(delta);
        // A hiding boss turns invisible, stops colliding and stops moving only once it is off
        // screen, so the upward hide leap is still seen.
        if (this.offScreen && this.hiding) {
            this.getColor().a = 0.0f;
            this.ignoreCollision = true;
            this.setVelocity(0.0f, 0.0f);
        }

        if (this.leapTimer > 0.0f) {
            this.leapTimer -= delta;
            if (this.leapTimer <= 0.0f) {
                this.setPressed(false);
            }
        }

    }

    protected void screamLunge() {
    }

    protected void jump() {
        if (this.jumpPending) {
            this.jumpPending = false;
            this.jumpUp();
        } else {
            this.attackFallback();
        }

    }

    protected void checkHealthPhase() {
        float max = this.maxHealth;
        float upperThreshold = max * 0.67f;
        float lowerThreshold = max * 0.33f;
        float previous = this.lastHealth;
        // Only a hit that crosses a threshold counts. With maxHealth 100 the marks are 67 and 33:
        // dropping from 70 to 60 arms a hide with hideChance 0.5, and dropping from 40 to 30 arms
        // one with 0.6. A single hit crossing both takes only the first branch.
        if (previous > upperThreshold) {
            if (this.health <= upperThreshold) {
                this.hideCooldown = 2.0f;
                this.hideChance = 0.5f;
            }
        } else if (previous > lowerThreshold && this.health <= lowerThreshold) {
            this.hideCooldown = 2.0f;
            this.hideChance = 0.6f;
        }

    }

    public Animator getAnimator() {
        return this.animator;
    }

    protected void activate() {
        super.activate();
        this.emitEvent(1004);
    }

    public Image getHeadImage() {
        if (hasHeadTwo) {
            return PocongGame.createImage("boss1_head2");
        } else if (hasHeadThree) {
            return PocongGame.createImage("boss1_head3");
        } else {
            return PocongGame.createImage("boss1_head");
        }
    }

    public int getHideCount() {
        return hideCount;
    }

    protected void attackFallback() {
        super.jump();
    }

    protected void takeDamage(float damage) {
        // lastHealth must be saved before the parent applies damage, so that checkHealthPhase can
        // see which threshold was crossed.
        this.lastHealth = this.health;
        super.takeDamage(damage);
        this.checkHealthPhase();
        this.attackCooldown = 2.0f;
    }

    protected void jumpAttack() {
        this.leap(2.0f);
    }

}
