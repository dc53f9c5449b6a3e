/*
 * A horizontal whip pinned at its right edge. whip() grows it to 250 wide over 0.3 s, it holds for
 * 2 s, and then it shrinks back to 4 wide. Drawing is clipped to a box fixed when the whip enters
 * the world. Lash is a separate actor whose tryStrike requests a strike 1.3 s later, but only
 * while the whip reports ready. ready turns false when a strike is scheduled and true again only
 * when a retraction ends below 6 wide.
 */
package app.boss;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class Whip extends PhysicsActor implements Scheduler.TimerListener {
    private boolean whipping;
    private float anchorRight;
    private Rectangle clipBounds, scissor;
    private Image whipSprite;
    private Scheduler timer;
    private float maxWidth = 250;
    private boolean ready;
    private Lash hitHandler;
    public int hitCount;

    public Whip() {
        this.setSize(maxWidth, 75);

        whipSprite = PocongGame.createImage("punch1");
        this.addActor(whipSprite);

        children.setTransform(true);

        whipSprite.setScaleX(-1);
        whipSprite.setRotation(-90);

        whipSprite.setY(-60);
        ignoreCollision = true;
        this.setHeld(true);

        timer = new Scheduler(this);
        ready = true;

        fadeSpeed = 0.5F;
    }

    @Override
    public void onTimer(String name) {
        if (name.equals("hide")) {
            retract(false);
        } else if (name.equals("attack")) {
            whip();
        }
    }

    @Override
    public void draw(Batch batch, float f) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * f);
        if (clipBounds != null) {
            batch.flush();
            ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), clipBounds, scissor);
            ScissorStack.pushScissors(scissor);

            drawParts(batch, f);

            batch.flush();
            ScissorStack.popScissors();
        } else {
            super.draw(batch, f);
        }
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            // Captured while the width is still 250, before retract(true) shrinks it; every later
            // frame keeps the right edge here.
            anchorRight = getRight();
            // This box is 250 wide and 120 high, spanning from 60 below the whip's y to 60 above
            // it. It is computed once, so it does not follow the whip if the whip moves.
            clipBounds = new Rectangle(getX() - getWidth() / 2, getY() - 60, getWidth(), 120);
            scissor = new Rectangle();
            retract(true);
        }
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        timer.update(delta);
        if (whipping) {
            // whipping covers both the grow and the shrink animation. A width below 6 means the
            // shrink to 4 has finished; any other width means the grow has finished, so the hide
            // timer starts.
            if (getActions().size == 0) {
                whipping = false;
                if (getWidth() < 6) {
                    whipSprite.setVisible(false);
                    ready = true;
                } else {
                    timer.schedule("hide", 2.0F);
                }
            }
            whipSprite.setX(-getWidth() / 2);
            // Keeps the right edge at anchorRight while the width changes. For example, with
            // anchorRight 800 and width 250, the x becomes 675.
            setX(anchorRight - getWidth() / 2);
        }
    }

    public void whip() {
        ready = false;
        whipSprite.setVisible(true);
        this.addAction(Actions.sizeTo(maxWidth, getHeight(), 0.3F, Interpolation.fade));
        whipping = true;
        setPressed(false);

        PocongGame.soundPlayer.play("whip.ogg");
    }

    public void retract(boolean instantly) {
        if (instantly) {
            this.setWidth(4);
            whipping = false;
            whipSprite.setVisible(false);
        } else {
            this.addAction(Actions.sizeTo(4, getHeight(), 0.3F, Interpolation.fade));
            // Setting whipping again lets onFrame notice the end of the shrink and set ready back
            // to true.
            whipping = true;
        }

        setPressed(true);
    }

    public void scheduleAttack() {
        timer.schedule("attack", 1.3F);
        // Clearing ready right away keeps further tryStrike calls from stacking more attacks
        // during the 1.3 s wait.
        ready = false;
    }

    public void setHitHandler(Lash lash) {
        hitHandler = lash;
    }

    public static class Lash extends PhysicsActor {
        public int strikes;
        private Whip whip;

        public Lash(float width, float height) {
            this.setSize(width, height);
            ignoreCollision = true;
            this.setHeld(true);
        }

        public void setWhip(Whip whip) {
            this.whip = whip;
        }

        public void tryStrike() {
            // setWhip must be called first; until then whip is null and this line throws.
            if (!whip.ready) return;

            whip.scheduleAttack();
        }
    }
}
