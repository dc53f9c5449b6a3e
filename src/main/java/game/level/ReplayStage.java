/*
 * Uses the save's challenge-mode flag to strip hazards and to record the cat doll's use. In
 * challenge mode, loading removes every skeleton enemy and every falling spawner with difficulty
 * 1. Using a CatDoll places it at the hero, removes every falling spawner and makes skeletons flee
 * from it. It also sets recorded, after which both death and completion call setChallengeMode on
 * the save.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import game.items.Item;

public class ReplayStage extends MapLevel {
	private boolean recorded;

	public ReplayStage(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
	}
	
	@Override
	protected void onHeroDeath() {
		super.onHeroDeath();
		
		if (recorded) {
			PocongGame.saveData.setChallengeMode();
		}
	}
	
	@Override
	protected void completeLevel() {
		super.completeLevel();
		
		if (recorded) {
			PocongGame.saveData.setChallengeMode();
		}
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		if (PocongGame.saveData.isChallengeMode()) {
			for (PhysicsActor a:this.getActors()) {
				// Each skeleton's barriers are cleared before the skeleton is queued for removal.
				if (a instanceof SkeletonEnemy) {
					((SkeletonEnemy) a).clearBarriers();
					removeActorLater(a);
				}
				else if (a instanceof FallingSpawner) {
					FallingSpawner s= (FallingSpawner) a;
					if (s.difficulty == 1) {
						removeActorLater(a);
					}
				}
			}
		}
	}

	@Override
	protected void useItem(Item item) {
		super.useItem(item);
		
		if (item instanceof CatDoll) {
			item.setPosition(hero.getX(), hero.getY());
			item.setPressed(true);
			addToWorld(item);
			// Unlike loadLevel, this removes falling spawners of every difficulty.
			for (PhysicsActor a:this.getActors()) {
				if (a instanceof FallingSpawner) {
					removeActorLater(a);
				}
				else if (a instanceof SkeletonEnemy) {
					((SkeletonEnemy) a).fleeFrom(item);
				}
			}
			recorded= true;
		}
	}
}
