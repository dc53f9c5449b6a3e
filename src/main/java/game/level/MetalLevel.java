/*
 * Keeps metal block changes across a hero death or a level completion by writing each block's
 * state to save data, which MapLevel reads back when the map loads again. Shortly after load it
 * removes the index-1 hero dialogs if some blocks are already missing.
 */
package game.level;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;

import java.util.Iterator;

public class MetalLevel extends MapLevel {

	public MetalLevel(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
	}

	@Override
	protected void onHeroDeath() {
		super.onHeroDeath();
		// Removed blocks are stored as 3 and blocks in state 2 or 1 store that state. Any other
		// state writes nothing, which leaves the earlier saved value in place.
		for (Iterator iterator = metals.iterator(); iterator.hasNext();) {
			MetalBlock b = (MetalBlock) iterator.next();

			if (!b.hasParent()) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 3);
				continue;
			}
			if (b.getState() == 2) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 2);
				continue;
			}
			if (b.getState() == 1) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 1);
			}
		}

	}

	@Override
	protected void completeLevel() {
		super.completeLevel();
		// Runs after the base completion and writes the same states as onHeroDeath.
		for (Iterator iterator = metals.iterator(); iterator.hasNext();) {
			MetalBlock b = (MetalBlock) iterator.next();
			if (!b.hasParent()) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 3);
				continue;
			}
			if (b.getState() == 2) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 2);
				continue;
			}
			if (b.getState() == 1) {
				PocongGame.saveData.setBlockState(levelNumber, b.index, 1);
			}
		}
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		// The count waits 0.2 s because blocks dropped at load are queued with removeBodyLater
		// rather than removed at once. Finding fewer MetalBlocks than metalCount then means some
		// saved state 3 removed them.
		scheduleTask(0.2f, new Scheduler.Callback() {

			@Override
			public void run() {
				// If any metal block is already gone, drop the type-1 hero dialogs
				int count = 0;
				for (PhysicsActor a : getWorld().getBodies()) {
					if (a instanceof MetalBlock) {
						++count;
					}
				}
				if (count < metalCount) {
					for (PhysicsActor a2 : getActors()) {
						if ((a2 instanceof HeroDialog)
								&& ((HeroDialog) a2).getIndex() == 1) {
							removeActorLater(a2);
						}
					}
				}
			}

		});
	}
}
