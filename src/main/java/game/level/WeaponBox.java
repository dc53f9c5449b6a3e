/*
 * A 48 by 32 physics actor drawn with the weapon box image.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class WeaponBox extends PhysicsActor {

	public WeaponBox() {
		setSize(48, 32);
		setImage(PocongGame.createImage("weapon_box"));
	}
	
}
