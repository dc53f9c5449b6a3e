/*
 * After the level loads, removes every Mask of item type 17 when the inventory already holds id
 * 17, so an owned mask is not placed again.
 */
package game.level;

import app.physics.PhysicsActor;
import game.items.Mask;

public class CollectibleStage extends MapLevel {

	public CollectibleStage(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		if (inventory.containsId(17)) {
			for (PhysicsActor a:this.getActors()) {
				if (a instanceof Mask) {
					Mask item= (Mask) a;
					if (item.getItemType() == 17) {
						removeActorLater(a);
					}
				}
			}
		}
	}
}
