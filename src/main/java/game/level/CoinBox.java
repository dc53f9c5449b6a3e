/*
 * A 48 by 32 physics actor drawn with the coin box image.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class CoinBox extends PhysicsActor {

	public CoinBox() {
		setSize(48, 32);
		setImage(PocongGame.createImage("coin_box"));
		
	}
	
	
}
