/*
 * An intangible flying actor that stays hidden and held until flyTo launches it across the level
 * at a constant horizontal speed. flyTo derives that speed and two distance marks from the gap to
 * the target. onFrame measures from the startX captured in setWorld: past the first mark it drops
 * to 80% speed, and past the second it rises to speed / 0.8. While flying it repeats a laugh sound
 * every 5 to 8 whole seconds.
 */
package app.boss;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import app.animation.Animator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ThirdBoss extends PhysicsActor {

    private boolean flying = false;
    private float baseSpeed;
    private float slowSpeed;
    private float fastSpeed;
    private float phaseOneX;
    private float phaseTwoX;
    private int phase = 1;
    private float startX;
    private float soundTimer;

    public ThirdBoss() {
        ignoreCollision = true;
        setHeld(true);
        Animator animator = new Animator("scml/boss3.scml", PocongGame.getAtlas());
        setAnimator(animator);
        animator.setAnimation("fly");
        setSize(50.0f, 358.0f);
        originX = -55.0f;
        originY = 40.0f;
        setVisible(false);
        setPressed(true);
        cullPadding = 200.0f;
        fadeSpeed = 100.0f;
    }

    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            startX = getX();
        }
    }

    public void onFrame(float delta) {
        super.onFrame(delta);
        if (enabled && flying) {
            soundTimer -= delta;
            if (soundTimer < 0.0f) {
                soundTimer = MathUtils.random(5, 8);
                PocongGame.soundPlayer.play("hihi.ogg");
            }
        }
        // Phases only advance, and each switch sets the speed once.
        if (phase == 1) {
            if (getX() > startX + phaseOneX) {
                phase = 2;
                setVelocityX(slowSpeed);
            }
        } else if (phase == 2) {
            if (getX() > startX + phaseTwoX) {
                phase = 3;
                setVelocityX(fastSpeed);
            }
        }
    }

    public void flyTo(float targetX, int levelIndex) {
        float distance = targetX - getX();
        float levelCount = GameConfig.levelCount;
        if (levelIndex == 2) levelCount += 1;
        else if (levelIndex == 3) levelCount += 2;
        // Example: distance 900 with levelCount 3 gives speed 300, slow 240, fast 375, and marks
        // at 297 and 594; levelIndex 2 or 3 adds 1 or 2 to the divisor.
        float speed = distance / levelCount;
        phaseOneX = distance * 0.33f;
        phaseTwoX = phaseOneX + phaseOneX;
        baseSpeed = speed;
        slowSpeed = speed * 0.8f;
        fastSpeed = speed / 0.8f;
        setVelocityX(speed);
        setVisible(true);
        setPressed(false);
        getColor().a = 0.0f;
        addAction(Actions.alpha(1.0f, 0.3f));
        flying = true;
    }

}
