package app.boss;

import app.physics.PhysicsActor;

/**
 * A missile body. BaseLevel keeps it out of the hero's draw order (added in front); nothing in
 * this code creates one yet.
 */
public class Missile extends PhysicsActor {
}
