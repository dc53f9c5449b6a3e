/*
 * Runs a timed cycle in updateBehaviour(): wait, rise at 200 per second to 160 above the base,
 * wait one second, fall at 1200 per second, then land with dust and a sound and wait 1.5 s. The
 * overrides that return false or do nothing take away the usual enemy reactions.
 */
package app.boss;

import app.assets.PocongGame;
import game.level.Hero;
import game.level.KameBlast;

/**
 * A crushing block (map trap3). Once awake it rises 160 slowly, waits, then slams back down to
 * where it started and waits again. It hurts on contact, and hits, stomps and blasts do nothing
 * to it.
 */
public class Crusher extends Enemy {
    private static final float RISE = 160;
    /**
     * NaN until the first update, so the base is where the block stands when it first moves, not
     * where it was at construction.
     */
    private float baseY = Float.NaN;
    /**
     * The first rise comes one second after the first update.
     */
    private float waitTimer = 1;
    private boolean rising = true;

    public Crusher() {
        setSize(96, 64);
        setImage(PocongGame.createImage("punch1"));
        setHeld(true);
        ignoreCollision = true;
        coinCount = 0;
    }

    @Override
    protected void updateBehaviour(float delta) {
        if (Float.isNaN(baseY)) baseY = getY();
        if (waitTimer > 0) {
            waitTimer -= delta;
            return;
        }
        if (rising) {
            moveBy(0, 200 * delta);
            // Overshoot is snapped back to the exact end; the rise takes 0.8 s and the fall about
            // 0.13 s.
            if (getY() >= baseY + RISE) {
                setY(baseY + RISE);
                rising = false;
                waitTimer = 1;
            }
        } else {
            moveBy(0, -1200 * delta);
            if (getY() <= baseY) {
                setY(baseY);
                rising = true;
                waitTimer = 1.5f;
                level.spawnDust(getX(), getBottom());
                PocongGame.soundPlayer.play("hit_ground.ogg");
            }
        }
    }

    @Override
    public boolean onBounce(Hero hero) {
        return false;
    }

    @Override
    public boolean onPlayerStomp(Hero hero) {
        return false;
    }

    @Override
    public boolean onDamaged(KameBlast b, float damage) {
        return false;
    }

    /**
     * The empty overrides give it no hurt reaction, idle sound or death animation.
     */
    @Override
    protected void onHurt() {
    }

    @Override
    protected void playIdleSound() {
    }

    @Override
    protected void playDeathAnimation() {
    }

    @Override
    protected void stopDeathAnimation() {
    }
}
