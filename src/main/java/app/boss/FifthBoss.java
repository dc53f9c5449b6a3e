/*
 * A tougher variant of the first boss that periodically summons minions instead of jumping.
 * onFrame counts summonTimer down, and once it is below zero the next jumpTowardTarget call from
 * the inherited think cycle runs summonMinions. summonMinions turns toward the hero, plays attack2
 * and schedules timed events, which onTimer turns into emitted codes. Taking damage cancels every
 * pending timer, and the parent's health-phase hiding is switched off.
 */
package app.boss;

import game.level.JailLevel;

import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Animation;

import com.badlogic.gdx.math.MathUtils;

public class FifthBoss extends FirstBoss {

    private float summonTimer = 5.0f;
    private int stage = 1;

    public FifthBoss() {
        // Replaces the parent's scale of 25, giving 45 * bossHealthPercent / 100 health.
        setHealthScale(45.0f);
        animator.addListener(new Player.PlayerListener() {
            public void preProcess(Player e) {
            }

            public void postProcess(Player e) {
            }

            public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {
            }

            public void animationChanged(Animation previous, Animation track) {
            }

            public void animationFinished(Animation track) {
                if (track.name.equals("attack2")) {
                    // Returns to idle once the attack2 animation started by summonMinions
                    // finishes.
                    animator.setAnimation("idle");
                }

            }
        });
        sightRange = 100.0f;
    }

    private boolean summonMinions() {
        if (level.getHero().getX() > getX()) {
            setFacingRight(true);
        } else {
            setFacingRight(false);
        }

        // Fewer existing mini ghosts queue more events: one existing gives two at 0.3s and 0.7s,
        // none gives three at 0.3s, 0.5s and 0.7s, and two or more switches to two flying-minion
        // events.
        int ghostCount = ((JailLevel) level).countMiniGhosts();
        animator.setAnimation("attack2");
        if (ghostCount < 2) {
            if (ghostCount == 1) {
                timers.schedule("boss5_addminipocong", 0.3f);
                timers.schedule("boss5_addminipocong", 0.7f);
            } else if (ghostCount == 0) {
                timers.schedule("boss5_addminipocong", 0.3f);
                timers.schedule("boss5_addminipocong", 0.5f);
                timers.schedule("boss5_addminipocong", 0.7f);
            }

            return true;
        } else {
            timers.schedule("boss5_addflypocong1", 0.3f);
            timers.schedule("boss5_addflypocong3", 0.7f);
            return true;
        }

    }

    public void onTimer(String event) {
        super.onTimer(event);
        if (event.equals("boss5_addminipocong")) {
            emitEvent(100);
            return;
        }
        if (event.equals("boss5_addflypocong1")) {
            emitEvent(101);
            return;
        }
        if (event.equals("boss5_addflypocong2")) {
            emitEvent(102);
            return;
        }
        if (event.equals("boss5_addflypocong3")) {
            emitEvent(103);
            return;
        }
    }

    public void onFrame(float delta) {
        super.onFrame(delta);
        if (this.summonTimer > 0.0f) {
            this.summonTimer -= delta;
        }
    }

    protected void jumpTowardTarget(boolean immediately) {
        if (isSimulated() || damageTimer > 0.0f) {
            return;
        }
        // summonTimer must drop strictly below zero. A summon sets thinkTimer to 2, so the
        // parent's updateBehaviour waits two seconds before its next decision, and then a new 5 to
        // 10 second gap is rolled.
        if (summonTimer < 0.0f && enabled) {
            if (this.summonMinions()) {
                thinkTimer = 2.0f;
                summonTimer = MathUtils.random(5.0f, 10.0f);
            } else {

                super.jumpTowardTarget(immediately);
            }
            return;
        }
        super.jumpTowardTarget(immediately);
    }

    /**
     * Left empty, so damage never sets hideCooldown or raises hideChance, and health loss never
     * starts hiding for this boss.
     */
    protected void checkHealthPhase() {
    }

    protected void takeDamage(float damage) {
        super.takeDamage(damage);
        // Runs after the parent's damage handling; cancelling the timers drops summon events that
        // have not fired yet, so a hit interrupts a summon in progress.
        timers.cancelAll();
    }

}
