/*
 * Gives the bat a target by scanning the level's actors every frame for enemies that are not dead
 * and keeping the nearest one.
 */
package app.bat;

import java.util.Iterator;

import app.boss.Enemy;
import app.physics.PhysicsActor;
import game.level.BaseLevel;

/**
 * The bat won by video: it shoots at the nearest live enemy within 400 of it.
 */
public class HelperBat extends Bat {
    private final BaseLevel level;

    public HelperBat(BaseLevel level) {
        this.level = level;
    }

    @Override
    protected PhysicsActor findTarget() {
        PhysicsActor nearest = null;
        // Squared distances avoid a square root; starting at 400² admits only enemies strictly
        // closer than 400, and on a tie the one found first is kept.
        float best = 400 * 400;
        Iterator iterator = level.getActors().iterator();
        while (iterator.hasNext()) {
            Object actor = iterator.next();
            if (actor instanceof Enemy && !((Enemy) actor).isDead()) {
                Enemy enemy = (Enemy) actor;
                float dx = enemy.getX() - getX();
                float dy = enemy.getY() - getY();
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = enemy;
                }
            }
        }
        return nearest;
    }
}
