/*
 * A boss hazard that, once given a target, waits a random delay, throws dust at the target's x,
 * and half a second later drives a vertical claw (Slash) up at that spot. The Clawer owns one
 * Slash, which it adds to the world and positions in setWorld. Slash runs a cycle of idle (0),
 * extending (1), holding (2) and retracting (3), then back to idle. The Clawer counts its delay
 * down only while Slash reports idle through isReady. The target has to be refreshed through
 * setTarget, since it is dropped 0.1 s after the last call.
 */
package app.boss;

import game.level.DustPuff;
import game.level.BaseLevel;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class Clawer extends PhysicsActor implements Scheduler.TimerListener {
    private Scheduler timer = new Scheduler(this);
    /**
     * Seconds left before the next dust and attack pair; the first one comes after 1.2 s, and each
     * attack then picks a new value between 0.5 and 3.
     */
    private float attackDelay = 1.2F;
    /**
     * The target's x is copied when the dust appears, so the claw strikes where the target stood
     * 0.5 s earlier, even if it has moved since.
     */
    private float attackX;
    private PhysicsActor target;
    private float cooldown;
    private BaseLevel arena;
    private Slash claw;
    private Rectangle clipBounds;

    public Clawer(float width, float height) {
        ignoreCollision = true;
        setHeld(true);
        setSize(width, height);

        claw = new Slash();

        fadeSpeed = 1;
    }

    private void spawnDust(float startX, float startY) {
        PocongGame.soundPlayer.play("claw3.ogg");

        // Runs ten times, with i counting 9 down to 0.
        for (int i = 10; i-- > 0;) {
            float px = startX + MathUtils.random(-60F, 60F);
            DustPuff spark = arena.obtainSpark();
            spark.setPosition(px, startY);
            spark.setVelocityY(MathUtils.random(300F, 600F));
            spark.setScale(MathUtils.random(0.3F, 1));
            spark.getColor().a = MathUtils.random(0.3F, 1);
            arena.addToWorld(spark);
        }
    }

    private void startAttack() {
        // Resets the delay that onFrame drove to zero or below, so the next strike needs the claw
        // idle again for this new random time.
        attackDelay = MathUtils.random(0.5F, 3);
        claw.setX(attackX);
        claw.extend();
        PocongGame.soundPlayer.play("claw2.ogg");
    }

    @Override
    public void onTimer(String name) {
        if (name.equals("attack"))
            startAttack();
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            world.addToWorld(claw);
            claw.setX(getX());
            // The claw is still 6 high here, so this evaluates to getBottom() + 3 - 3.
            claw.setY(getBottom() + claw.getHeight() / 2 - 3);

            // setBounds reads only this width and height, and only on its first call; later calls
            // leave the claw's clip rectangle unchanged.
            clipBounds = new Rectangle(0, 0, 117, 160);
            claw.setBounds(clipBounds);
            arena = (BaseLevel) world;
        }
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        timer.update(delta);

        // Each setTarget call resets this to 0.1, so the target only stays set while callers keep
        // refreshing it every frame or so.
        if (cooldown > 0 && (cooldown -= delta) < 0) target = null;

        if (target != null && claw.isReady()) {
            // fire only on the frame the delay crosses zero
            float previousDelay = attackDelay;
            attackDelay -= delta;
            // Checking the previous value matters because the delay stays at or below zero during
            // the 0.5 s before startAttack resets it. Without the check, every frame in that
            // window would spawn dust and schedule another attack.
            if (previousDelay > 0 && attackDelay <= 0) {
                spawnDust(target.getX(), claw.getBottom());
                attackX = target.getX();
                timer.schedule("attack", 0.5F);
            }
        }
    }

    public void setTarget(PhysicsActor target) {
        this.target = target;
        cooldown = 0.1F;
    }

    /**
     * The claw graphic. Its height grows from 6 to 160 and shrinks back, with the bottom edge
     * pinned where extend found it, and drawing clipped to clawBounds.
     */
    public static class Slash extends PhysicsActor {
        private Rectangle scissor, clawBounds;
        private float baseY;
        private float windTimer;
        private boolean active = false;
        private Image sprite;
        private int state = 0;

        public Slash() {
            ignoreCollision = true;
            setHeld(true);
            setSize(100, 6);

            sprite = PocongGame.createImage("punch1");
            this.addActor(sprite);
            // A vertical scale of -1 flips the image upside down.
            sprite.setScaleY(-1);

            children.setTransform(true);

            sprite.setX(-sprite.getWidth() / 2);
            sprite.setY(getHeight() / 2);

            setPressed(true);
            this.setVisible(false);

            fadeSpeed = 1;
        }

        private void retract() {
            state = 3;
            active = true;

            this.addAction(Actions.sizeTo(getWidth(), 6, 0.5F,
                Interpolation.exp5Out));
            setPressed(true);
        }

        @Override
        public void draw(Batch batch, float f) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * f);
            if (clawBounds != null) {
                // Flushing before the push keeps sprites queued by earlier actors out of the clip.
                // Flushing again before the pop makes sure this actor's own sprites are drawn
                // while the scissor is still active.
                batch.flush();
                // Converts clawBounds from world coordinates into screen pixels through the stage
                // camera, writing the result into scissor.
                ScissorStack.calculateScissors(getStage().getCamera(),
                    batch.getTransformMatrix(), clawBounds, scissor);
                ScissorStack.pushScissors(scissor);

                drawParts(batch, f);

                batch.flush();
                ScissorStack.popScissors();
            } else {
                // Runs when setBounds was never called, so the claw draws without clipping.
                super.draw(batch, f);
            }
        }

        @Override
        public void onFrame(float delta) {
            super.onFrame(delta);
            if (active) {
                // While active, the y is reset every frame to baseY plus half the current height.
                // As sizeTo changes the height, this keeps the bottom at baseY, so the claw grows
                // upward instead of in both directions.
                setY(baseY + getHeight() / 2);
                sprite.setY(getHeight() / 2);
            }

            if (state == 1) {
                // Extension ends when the sizeTo action finishes. The claw then holds still for
                // one second (windTimer) before retracting.
                if (getActions().size == 0) {
                    state = 2;
                    windTimer = 1;
                    active = false;
                }
            } else if (state == 2) {
                if ((windTimer -= delta) <= 0) retract();
            } else if (state == 3) {
                // Once retraction finishes, the claw returns to state 0, which makes isReady true
                // again.
                if (getActions().size == 0) {
                    state = 0;
                    setVisible(false);
                    active = false;
                }
            }

            if (clawBounds != null) {
                // The clip rectangle follows the claw every frame, centred on its x and starting
                // at its bottom.
                clawBounds.x = getX() - clawBounds.width / 2;
                clawBounds.y = getBottom();
            }
        }

        public void extend() {
            state = 1;
            setVisible(true);
            active = true;

            this.addAction(Actions.sizeTo(getWidth(), 160, 0.5F,
                Interpolation.exp5Out));
            // baseY is recorded after the action is queued, but actions only run during act, so
            // this is still the bottom of the 6-high resting claw.
            baseY = getBottom();
            setPressed(false);
        }

        public boolean isReady() {
            return state == 0;
        }

        public void setBounds(Rectangle rectangle) {
            if (clawBounds == null) {
                // Copies the rectangle's size into a fresh Rectangle; the scissor output rectangle
                // is created alongside it.
                clawBounds = new Rectangle(getX() - rectangle.width / 2,
                    getY() - rectangle.height / 2, rectangle.width, rectangle.height);
                scissor = new Rectangle();
            }
        }
    }
}
