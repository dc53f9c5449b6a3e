/*
 * A fixed, non-colliding marker of the caller's size that draws a flag at its bottom edge, with
 * cull padding 100.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class Checkpoint extends PhysicsActor
{
	public Checkpoint(float width, float height)
	{
		setSize(width, height);
		this.ignoreCollision = true;
		setHeld(true);
		
		Actor flag = PocongGame.createImage("check_point");
		addActor(flag);
		flag.setX(0);
		flag.setY(-getHeight() / 2);
		
		this.cullPadding = 100;
	}
}
