/*
 * Holds nothing but a constructor that takes a pool and ignores it.
 */
package app.bat;

import com.badlogic.gdx.utils.Pool;

import app.physics.PhysicsActor;

/**
 * Pooled whirl of the bat. The level builds its pool but never takes one out (its listener is
 * never attached), so it has no behaviour of its own.
 */
public class Whirl extends PhysicsActor {

    public Whirl(Pool pool) {
    }
}
