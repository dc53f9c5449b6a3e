/*
 * A timed gate that grows from 64 units up to openHeight and shrinks back, keeping the bottom edge
 * it had when added to the world. onFrame moves the height at 500 units per second and runs a
 * countdown that flips the open state. The gate starts closed, stays closed for openInterval, then
 * stays open for closedInterval, and repeats. Each finished movement emits event 1. The gate sound
 * plays on a flip only while enabled.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;

public class ElevatorDoor extends PhysicsActor {
    private boolean moving;
    private float baseY;
    /**
     * The target state; moving says whether the height is still heading toward it.
     */
    private boolean open = false;
    private float closedInterval;
    private float openInterval;
    private float openHeight;
    private Image doorImage;
    private float timer;

    public ElevatorDoor(int type, float openHeight, float closedInterval, float openInterval) {
        this.closedInterval = closedInterval;
        this.openInterval = openInterval;
        this.openHeight = openHeight;
        // NinePatch arguments are left, right, top and bottom fixed pixels, so only the middle
        // band stretches as the height changes.
        NinePatch patch = type == 1 ? new NinePatch(PocongGame.findRegion("elevator"), 26, 26, 56, 2) : new NinePatch(PocongGame.findRegion("elevator2"), 26, 26, 56, 2);
        this.doorImage = new Image(patch);
        setSize(192.0f, 64.0f);
        this.doorImage.setHeight(64.0f);
        setImage(this.doorImage);
        // The first countdown runs while closed, so the initial closed phase lasts openInterval.
        this.timer = openInterval;
        this.imageShiftY = -2.0f;
        this.fadeSpeed = 0.5f;
    }

    private void closeGate() {
        if (this.open) {
            this.open = false;
            this.moving = true;
            if (this.enabled) {
                PocongGame.soundPlayer.play("gate.ogg");
            }
        }
    }

    private void openGate() {
        if (this.open) {
            return;
        }
        this.open = true;
        this.moving = true;
        if (this.enabled) {
            PocongGame.soundPlayer.play("gate.ogg");
        }
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            // The bottom edge is captured on attach and used as the anchor for every resize.
            this.baseY = getBottom();
        }
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        if (this.moving) {
            if (this.open) {
                // Example: with openHeight 192 and delta 0.016, the height grows 8 units per
                // frame, so it goes from 64 to 192 in 16 frames and is then clamped.
                setHeight(getHeight() + (500.0f * delta));
                if (getHeight() >= this.openHeight) {
                    this.moving = false;
                    setHeight(this.openHeight);
                    emitEvent(1);
                }
            } else {
                setHeight(getHeight() - (500.0f * delta));
                if (getHeight() <= 64.0f) {
                    this.moving = false;
                    setHeight(64.0f);
                    emitEvent(1);
                }
            }
            // Keep the bottom edge fixed while the door grows or shrinks
            setY(this.baseY + (getHeight() / 2.0f));
            this.doorImage.setHeight(getHeight());
            // Offsets the image by half its height so it stays centred on the actor.
            this.imageOffsetY = (-this.doorImage.getHeight()) / 2.0f;
        }
        // The countdown keeps running during movement, so an interval shorter than the travel time
        // reverses the door before it reaches its target.
        this.timer -= delta;
        if (this.timer < 0.0f) {
            if (this.open) {
                closeGate();
                this.timer = this.openInterval;
            } else {
                openGate();
                this.timer = this.closedInterval;
            }
        }
    }

    public float getOpenHeight() {
        return this.openHeight;
    }

    public boolean isMoving() {
        return this.moving;
    }
}
