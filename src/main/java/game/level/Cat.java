/*
 * Gives the level a cat that hunts skeleton enemies. Each frame it moves toward its current
 * target, and every half second it scans the level for a skeleton close enough to chase. When a
 * skeleton qualifies, the cat makes it scream and run, then runs after it at 200 units per second.
 * The chase stops when the target dies or the cat bounces off something. setWorld must be given a
 * BaseLevel before frames run, because the scan reads the enemies from that field.
 */
package game.level;

import app.assets.PocongGame;
import app.boss.Enemy;
import app.boss.SkeletonEnemy;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import app.animation.Animator;

public class Cat extends PhysicsActor {

    private boolean chasing;
    private BaseLevel world;
    private Enemy target;
    private Animator catAnim;
    /**
     * Counts down to the next scan. It starts at 0, so the first onFrame with a positive delta
     * scans at once.
     */
    private float scanTimer;

    public Cat() {

        catAnim = new Animator("scml/cat.scml", PocongGame.getAtlas());
        setAnimator(catAnim);
        catAnim.setAnimation("idle");
        catAnim.setFrameRate(24);
        setPressed(true);

        setSize(18, 26);

        restitution = 0;
        fadeSpeed = 0.1f;
    }

    private void chase(Enemy actor) {
        catAnim.setAnimation("run");

        // The sound plays only when an idle cat starts chasing, not when it switches targets
        // mid-chase.
        if (!chasing)
            PocongGame.soundPlayer.play("cat.ogg");

        chasing = true;
        target = actor;
    }

    private void seekTarget() {

        // Every skeleton that qualifies in one scan is made to scream and run, and the last one
        // chased becomes the target.
        for (Object o : world.getEnemies()) {
            Enemy enemy = (Enemy) o;
            if (enemy instanceof SkeletonEnemy && !enemy.isStomped()) {
                if (isNear(enemy)) {
                    SkeletonEnemy skeleton = (SkeletonEnemy) enemy;
                    if (skeleton.hasAppeared() && !skeleton.isScreaming()) {
                        if (world.pathClear(this, enemy, 60, 384)) {
                            skeleton.screamAndRun(this);
                            chase(enemy);
                        }
                    }
                }
            }
        }

    }

    /**
     * A skeleton is near when the two bottom edges differ by at most 4 and the horizontal gap is
     * at most 256 either way. For example, dy 3 and dx -200 gives true, while dy 5 or dx 300 gives
     * false.
     */
    private boolean isNear(Enemy actor) {
        float dx = actor.getX() - getX();
        float dy = actor.getBottom() - getBottom();

        if (dy > 0) {
            if (dy > 4)
                return false;
        }
        else if (dy < 0) {
            if (dy < -4)
                return false;
        }

        if (dx > 0) {
            // on right side of this
            if (dx > 256)
                return false;
        }
        else if (dx < 0) {
            // on left side of this
            if (dx < -256)
                return false;
        }

        return true;
    }

    private void stopChasing() {
        setVelocityX(0);
        catAnim.setAnimation("idle");
        chasing = false;
        target = null;
    }

    protected void onBounce(PhysicsActor actor) {
        stopChasing();
    }

    public void setWorld(WorldScreen worldScreen) {
        super.setWorld(worldScreen);
        // A null screen leaves the previous level in place, so seekTarget keeps using it.
        if (worldScreen != null)
            world = (BaseLevel) worldScreen;
    }

    public void onFrame(float delta) {
        super.onFrame(delta);

        if (chasing) {

            if (target.isDead()) {
                stopChasing();
                return;
            }

            // When the target has the same x as the cat, the else branch sends the cat right.
            if (target.getX() - getX() < 0) {
                // i am to the right
                setScaleX(-1);
                setVelocityX(-200);
            }
            else {
                // I need to move to the right
                setScaleX(1);
                setVelocityX(200);
            }
        }

        // Scanning continues while chasing, so a newer skeleton can replace the current target.
        scanTimer = scanTimer - delta;
        if (scanTimer < 0) {
            scanTimer = 0.5f;
            seekTarget();
        }
    }
}
