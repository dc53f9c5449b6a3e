package game.level;

import app.physics.PhysicsActor;

/**
 * An actor with no behaviour of its own.
 */
public class BlankActor extends PhysicsActor {

}
