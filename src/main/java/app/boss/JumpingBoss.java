/*
 * A first-boss variant whose jumps aim at a landing spot. Each jump searches ahead in 32-unit
 * steps for a point free just below groundY and sets horizontal speed so the jump covers that
 * distance. onFrame relaunches the boss whenever its bottom drops below groundY.
 */
package app.boss;

import app.assets.PocongGame;

public class JumpingBoss extends FirstBoss {

    private float groundY;
    private boolean airborne;

    public JumpingBoss() {
        runSpeed = 300.0f;
    }

    private float jumpDuration() {
        // Turns vertical speed into an airtime; with velocity.y 1200 it gives 1200 * 2 / 1500 =
        // 1.6.
        return velocity.y * 2.0f / 1500.0f;
    }

    private float findLandingX(int minDistance, int maxDistance) {
        float landingX = this.getX();
        int distance = minDistance;
        // If no candidate is free, the X at maxDistance steps is kept; if minDistance exceeds
        // maxDistance, the current X is returned.
        while (distance <= maxDistance) {
            landingX = this.getX() + (facingRight ? distance * 32.0f : -32.0f * distance);
            if (level.isPointFree(landingX, groundY - 2.0f)) {
                break;
            }
            distance++;
        }
        return landingX;
    }

    protected void jumpUp() {
        setVelocityY(jumpForce * jumpScale);
        float landingX = findLandingX(12, 40);
        float duration = jumpDuration();
        // Example: a landing point 384 units ahead with duration 1.6 gives a horizontal velocity
        // of 240.
        setVelocityX((landingX - getX()) / duration);
        PocongGame.soundPlayer.play("jump.ogg");
    }

    public void setGroundY(float groundY) {
        this.groundY = groundY;
    }

    public void onFrame(float delta) {
        super.onFrame(delta);
        if (!isDead()) {
            if (getBottom() < groundY) {
                jumpScale = 2.0f;
                jumpUp();
                animator.setAnimation("jump");
                recoilTimer = 0.0f;
                airborne = true;
                setHeld(true);
            } else if (airborne && velocity.y < 0.0f) {
                airborne = false;
                setHeld(false);
            }
        }
    }

    protected void attackFallback() {
        setVelocityY(jumpForce);
        float landingX = findLandingX(8, 20);
        float duration = jumpDuration();
        setVelocityX((landingX - getX()) / duration);
        PocongGame.soundPlayer.play("jump.ogg");
    }

}
