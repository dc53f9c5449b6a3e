/*
 * Drops a fist from just above the camera view onto the ground under a target. On landing it
 * shakes the screen and throws dust, and it throws more dust at 0.2 s and 0.4 s. One second after
 * landing it lifts the fist out of view while fading it, then hides it. Fist drives its own fall
 * and calls back the Stomper's onLand and then liftFist, in that order. attackTarget is ignored
 * until the hide timer clears the current target, about 1.4 s after landing.
 */
package app.boss;

import game.level.DustPuff;
import game.level.BaseLevel;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class Stomper extends PhysicsActor implements Scheduler.TimerListener {
    private Scheduler timer = new Scheduler(this);
    private BaseLevel arena;
    private PhysicsActor target;
    /**
     * This is positive only after liftFist; when it runs out, the fist is hidden and a new attack
     * is allowed.
     */
    private float hideTimer;
    private Fist fist;

    public Stomper(float width, float height, float fistHeight) {
        ignoreCollision = true;
        setHeld(true);
        setSize(width, height);

        fist = new Fist(this, fistHeight);
    }

    private void placeFist(float x) {
        fist.setX(x);
        // start just above the top edge of the visible camera area
        fist.setY(worldScreen.getCamera().position.y
            + worldScreen.getCamera().zoom
            * worldScreen.getCamera().viewportHeight / 2
            + fist.getHeight() / 2);

        // The value returned becomes the slam target, the distance the fist falls before it counts
        // as landed.
        float dropDistance = worldScreen.scanDownForGround(fist.getX(),
            fist.getBottom(), 4, 1000);

        // liftFist fades the fist to zero alpha, so visibility and alpha are restored before each
        // drop.
        fist.setVisible(true);
        fist.getColor().a = 1;
        fist.startSlam(dropDistance);
    }

    private void liftFist() {
        // This is the gap from the fist's bottom up to the top edge of the view. For example, with
        // camera y 300, zoom 1 and viewport height 480, the top edge is at 540. A fist bottom at
        // 100 then rises 440.
        float rise = worldScreen.getCamera().position.y + worldScreen.getCamera().zoom * worldScreen.getCamera().viewportHeight / 2 - fist.getBottom();
        fist.addAction(Actions.moveBy(0, rise, 0.4F, Interpolation.exp5In));
        fist.addAction(Actions.fadeOut(0.4F));
        // Matches the 0.4 s move and fade, so the fist is hidden just as it vanishes from view.
        hideTimer = 0.4F;
    }

    private void onLand() {
        arena.shakeScreen(false);
        spawnDustClouds();

        // Requests land_anim twice, at 0.2 s and 0.4 s, and onTimer answers each one with another
        // pair of clouds.
        timer.schedule("land_anim", 0.2F);
        timer.schedule("land_anim", 0.4F);
    }

    @Override
    public void onTimer(String name) {
        if (name.equals("land_anim"))
            spawnDustClouds();
    }

    private void spawnDustClouds() {
        // The clouds appear 64 units to each side of the fist, at the Stomper's own bottom edge
        // rather than the fist's.
        spawnDust(fist.getX() - 64, getBottom());
        spawnDust(fist.getX() + 64, getBottom());
    }

    private void spawnDust(float startX, float startY) {
        for (int i = 10; i-- > 0;) {
            float px = startX + MathUtils.random(-32F, 32F);
            DustPuff spark = arena.obtainSpark();
            spark.setPosition(px, startY);
            spark.setVelocityY(MathUtils.random(300F, 600F));
            spark.setScale(MathUtils.random(0.3F, 1));
            spark.getColor().a = MathUtils.random(0.3F, 1);
            arena.addToWorld(spark);
        }
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            fist.setX(getX());
            fist.setY(getBottom() + fist.getHeight() / 2);
            world.addToWorld(fist);
            // The fist stays hidden until placeFist makes it visible for an attack.
            fist.setVisible(false);
            // The world must be a BaseLevel; any other type throws ClassCastException here.
            arena = (BaseLevel) world;
        }
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        timer.update(delta);
        if (hideTimer > 0 && (hideTimer -= delta) < 0) {
            fist.setVisible(false);
            target = null;
        }
    }

    public void attackTarget(PhysicsActor target) {
        // A second call during an attack is ignored, because target stays set until the hide timer
        // runs out.
        if (this.target != null)
            return;
        this.target = target;
        // Leads a fast target by 100 units. For example, velocity.x 450 aims at x + 100,
        // velocity.x -450 at x - 100, and anything between -300 and 300 aims straight at x.
        if (target.velocity.x > 300) {
            placeFist(target.getX() + 100);
        } else if (target.velocity.x < -300) {
            placeFist(target.getX() - 100);
        } else {
            placeFist(target.getX());
        }
    }

    public static class Fist extends PhysicsActor {
        private float slamSpeed;
        private Stomper owner;
        private float recoverTime;
        private boolean slamming;
        private float slamDistance;
        private float slamTarget;
        private float startY;

        public Fist(Stomper stomper, float height) {
            owner = stomper;

            ignoreCollision = true;
            this.setHeld(true);
            slamSpeed = 1200;
            this.setSize(100, height);

            Actor punch1 = PocongGame.createImage("punch1");
            this.addActor(punch1);

            float maxY = getHeight() + 20;
            // Stacks punch2 images upward, with each step one pixel less than the image height so
            // the pieces overlap. For example, a 33-high image puts pieces at 32, 64 and so on,
            // for as long as y is below height + 20.
            for (float y = punch1.getHeight() - 1; y < maxY; y += punch1.getHeight() - 1) {
                punch1 = PocongGame.createImage("punch2");
                this.addActor(punch1);
                punch1.setY(y);
            }

            this.effectShiftY = -this.getHeight() / 2 - 20;
            this.effectShiftX = -60;
            fadeSpeed = 0.5F;
        }

        @Override
        public void onFrame(float delta) {
            super.onFrame(delta);

            if (slamming) {
                // slamDistance accumulates distance fallen, not seconds. Example: 1200 × 0.016 s
                // gives 19.2 units this frame.
                float step = slamSpeed  * delta;
                slamDistance += step;

                moveBy(0, -step);
                // The last step can overshoot by up to one frame's fall. Snapping to startY -
                // slamTarget lands the fist exactly the scanned distance below where it started.
                if (slamDistance > slamTarget) {
                    slamming = false;
                    setY(startY - slamTarget);
                    recoverTime = 1;
                    owner.onLand();
                    setPressed(true);
                }
            }

            // Calls owner.liftFist once, one second after landing.
            if (recoverTime > 0 && (recoverTime -= delta) <= 0) {
                owner.liftFist();
            }
        }

        public void startSlam(float dropDistance) {
            slamming = true;
            slamDistance = 0;
            slamTarget = dropDistance;
            // Records the starting y so the landing position does not depend on the size of each
            // frame step.
            this.startY = getY();
            setPressed(false);
        }
    }
}
