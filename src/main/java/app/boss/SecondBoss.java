/*
 * An enemy that can be hurt only while playing its hone animation; any bounce, stomp, blast or
 * knockback at other times starts a transport instead. The transport fades the boss out, and a
 * "transport" timer one second later moves it to a random X inside the camera view, fades it back
 * in and, if an attack was cut off, attacks again. Every 4 to 6 seconds updateBehaviour calls
 * attack, which plays attack5 or attack6. The listener emits an event when one finishes, and after
 * three counted attacks the next call starts a five-second hone instead.
 */
package app.boss;

import game.level.Hero;
import game.level.KameBlast;

import app.animation.Animator;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Animation;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SecondBoss extends Enemy {
    private Animator animator;
    private float spawnX;
    private boolean transporting;
    /**
     * Set when a transport interrupts attack5 or attack6, so that teleportAcross calls attack
     * again at the new spot.
     */
    private boolean attackQueued;
    /**
     * Counts attacks that finished outside a transport; once it exceeds 2, the next attack call
     * becomes a hone.
     */
    private int attackCount;
    /**
     * Seconds left in the hone window; attack does nothing while it is positive.
     */
    private float honeTimer;
    private float nextAttackIn = 1.0F;

    public SecondBoss() {
        this.init();
    }

    private void init() {
        this.setSize(50.0F, 112.0F);
        this.coinCount = 5;
        this.attackRange = 800.0F;
        this.verticalRange = 500.0F;
        this.airDrag = 0.5F;
        this.fadeSpeed = 3.0F;
        this.bodyOffsetY = -9.0F;
        this.sightHeight = 300.0F;
        this.animator = new Animator("scml/boss2.scml", PocongGame.getAtlas());
        this.animator.setFrameRate(12);
        this.animator.setAnimation("idle");
        setAnimator(this.animator);
        this.animator.addListener(new Player.PlayerListener() {
            public void preProcess(Player e) {
            }

            public void postProcess(Player e) {
            }

            public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {
            }

            public void animationChanged(Animation previous, Animation track) {
            }

            public void animationFinished(Animation track) {
                if (track.name.contains("attack")) {
                    animator.setAnimation("idle");
                    // An attack that finishes during a transport emits no event and is not
                    // counted.
                    if (track.name.equals("attack5") && !transporting) {
                        emitEvent(2002);
                        playKnifeSound();
                        PocongGame.soundPlayer.play("close_range1.ogg");
                        ++attackCount;
                    }

                    if (track.name.equals("attack6") && !transporting) {
                        emitEvent(2001);
                        playKnifeSound();
                        PocongGame.soundPlayer.play("close_range1.ogg");
                        ++attackCount;
                    }
                }

            }
        });
        this.maxHealth = 3.0F;
    }

    private void attack() {
        if (this.honeTimer > 0.0F) {
        }
        else if (this.attackCount > 2) {
            this.startHone();
            this.attackCount = 0;
        } else {
            if (Math.random() < 0.5F) {
                this.animator.setAnimation("attack5");
            } else {
                this.animator.setAnimation("attack6");
            }
        }
    }

    private void idle() {
        this.animator.setAnimation("idle");
    }

    private void teleportAcross() {
        // Cleared first, so attack animations started at the end of this method emit and count
        // when they finish.
        this.transporting = false;
        OrthographicCamera camera = this.level.getCamera();
        float cameraX = camera.position.x;
        float viewportWidth = camera.viewportWidth;
        float zoom = camera.zoom;
        // Picks an X across the visible width: cameraX 500, viewportWidth 800 and zoom 1 give a
        // range of 100 to 900.
        float targetX = MathUtils.random(cameraX - viewportWidth / 2.0F * zoom, cameraX + viewportWidth / 2.0F * zoom);
        this.spawnX = targetX;
        boolean movedRight = targetX > this.getX();
        this.setX(this.spawnX);

        // Step back toward the previous side until no longer overlapping
        while(this.level.findCollider(this) != null) {
            if (movedRight) {
                this.moveBy(-1.0F, 0.0F);
            } else {
                this.moveBy(1.0F, 0.0F);
            }
        }

        this.setPressed(false);
        this.addAction(Actions.alpha(1.0F, 0.3F));
        this.tryAttackPlayer();
        // Replays an attack cut off by enterTransport; attack may start a hone instead if enough
        // attacks were already counted.
        if (this.attackQueued) {
            this.attackQueued = false;
            this.attack();
        }

    }

    private void startHone() {
        this.honeTimer = 5.0F;
        this.animator.setAnimation("hone");
    }

    private void playKnifeSound() {
        PocongGame.soundPlayer.play("knife.ogg");
        PocongGame.soundPlayer.playSoundDelayed("knife.ogg", 0.5F);
        PocongGame.soundPlayer.playSoundDelayed("knife.ogg", 0.8F);
    }

    private void enterTransport() {
        // The guard keeps repeated hits during a transport from scheduling extra teleports.
        if (!this.transporting) {
            this.transporting = true;
            this.timers.schedule("transport", 1.0F);
            this.addAction(Actions.alpha(0.0F, 0.3F));
            this.setPressed(true);
            if (this.animator.getCurrent().name.equals("attack5") || this.animator.getCurrent().name.equals("attack6")) {
                this.attackQueued = true;
            }
        }
    }

    public boolean onBounce(Hero hero) {
        // Outside hone, a bounce only starts a transport and is refused. During hone the parent
        // decides, and an accepted bounce knocks the boss away from the hero, 400 sideways and 300
        // up.
        if (!this.animator.getCurrent().name.equals("hone")) {
            this.enterTransport();
            return false;
        } else if (!super.onBounce(hero)) {
            return false;
        } else {
            if (hero.getX() < this.getX()) {
                if (this.facingRight) {
                    this.turnAround();
                }

                this.setVelocityX(400.0F);
            } else if (hero.getX() > this.getX()) {
                if (!this.facingRight) {
                    this.turnAround();
                }

                this.setVelocityX(-400.0F);
            }

            this.setVelocityY(300.0F);
            this.animator.setAnimation("attacked");
            return true;
        }
    }

    protected void onHurt() {
    }

    public boolean onDamaged(KameBlast blast, float damage) {
        if (!this.animator.getCurrent().name.equals("hone")) {
            this.enterTransport();
            return false;
        } else {
            // Damage is a fixed 1 whatever the damage argument, and the knockback away from the
            // blast is 300 sideways and 500 up.
            this.takeDamage(1.0F);
            blast.hitTarget();
            if (blast.getX() < this.getX()) {
                if (this.facingRight) {
                    this.turnAround();
                }

                this.setVelocityX(300.0F);
            } else if (blast.getX() > this.getX()) {
                if (!this.facingRight) {
                    this.turnAround();
                }

                this.setVelocityX(-300.0F);
            }

            this.setVelocityY(500.0F);
            this.animator.setAnimation("attacked");
            return true;
        }
    }

    public void onStomped() {
    }

    public void onTimer(String event) {
        super.onTimer(event);
        if (event.equals("transport")) {
            this.teleportAcross();
        }

    }

    protected void playDeathAnimation() {
    }

    protected void playIdleSound() {
        PocongGame.soundPlayer.play("hihi.ogg");
    }

    public boolean onPlayerStomp(Hero hero) {
        if (!this.animator.getCurrent().name.equals("hone")) {
            this.enterTransport();
            return false;
        } else {
            return super.onPlayerStomp(hero);
        }
    }

    protected void stopDeathAnimation() {
    }

    protected void updateBehaviour(float delta) {
        if (this.enabled) {
            this.nextAttackIn -= delta;
            // nextAttackIn keeps falling during a transport, so the delayed attack fires on the
            // first enabled update after the transport ends.
            if (this.nextAttackIn < 0.0F && !this.transporting) {
                this.attack();
                this.nextAttackIn = MathUtils.random(4.0F, 6.0F);
            }
        }

        if (this.honeTimer > 0.0F) {
            this.honeTimer -= delta;
            // Idle is restored only once the timer goes strictly below zero.
            if (this.honeTimer < 0.0F) {
                this.idle();
            }
        }

        if (this.offScreen) {
            this.animator.update(delta);
        }

    }

    public boolean onPlayerHit(Hero hero) {
        super.onPlayerHit(hero);
        // Shows attack3 after the parent has handled the hit, and always reports the hit as
        // handled.
        this.animator.setAnimation("attack3");
        return true;
    }

    public boolean onKnockbackHit(PhysicsActor other, float force) {
        // Same gating as onBounce: outside hone, a knockback only causes a transport.
        if (!this.animator.getCurrent().name.equals("hone")) {
            this.enterTransport();
            return false;
        } else {
            this.animator.setAnimation("attacked");
            return super.onKnockbackHit(other, force);
        }
    }
}
