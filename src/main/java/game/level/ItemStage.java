/*
 * After the level loads, removes every Mask of item type 18 when the inventory already holds id
 * 18, so the owned mask is not placed again.
 */
package game.level;

import app.physics.PhysicsActor;
import game.items.Mask;

public class ItemStage extends MapLevel {

	public ItemStage(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		if (inventory.containsId(18)) {
			for (PhysicsActor a:this.getActors()) {
				if (a instanceof Mask) {
					Mask item= (Mask) a;
					if (item.getItemType() == 18) {
						removeActorLater(a);
					}
				}
			}
		}
	}
}
