/*
 * A fixed, caller-sized body with ignoreCollision set and no image.
 */
package game.level;

import app.physics.PhysicsActor;

public class Platform extends PhysicsActor
{
	public Platform(float width, float height)
	{
		setSize(width, height);
		this.ignoreCollision = true;
		setHeld(true);
	}
}
