/*
 * Sets lives to 8. After loading, removes every CatDoll from the map when the inventory already
 * holds id 16.
 */
package game.level;

import app.physics.PhysicsActor;

public class ObjectiveStage extends MapLevel {

	public ObjectiveStage(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
		lives= 8;
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		if (inventory.containsId(16)) {
			for (PhysicsActor a:this.getActors()) {
				if (a instanceof CatDoll) {
					removeActorLater(a);
				}
			}
		}
	}
}
