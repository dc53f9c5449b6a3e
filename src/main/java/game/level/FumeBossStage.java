/*
 * Runs a boss fight whose hazards are the smoking craters between the two gates. bindTargets
 * collects the craters and sets them to smoke with no minimum delay. Each screen shake forces all
 * of them to smoke. Reaching phase head 2 gives them random minimum delays. Bananas are capped at
 * three live ones: spawning increments spawnedCount and the removeActorLater override decrements
 * it. Touching sensorTrigger removes it and sets hasItem. A swing enemy hit drops coins and shows
 * the currently selected item.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.SwingEnemy;
import app.core.UiUtils;
import app.physics.PhysicsActor;
import game.items.Item;

public class FumeBossStage extends BossLevel3 {
	private int spawnedCount;
	private Array fumeTargets= new Array();

	public FumeBossStage(int id) {
		super(id);
		// Fills shotPool with 400 entries before play starts.
		UiUtils.prefillPool(400, this.shotPool);
		
		this.difficulty = 1;
		
		if (PocongGame.saveData.getBossProgress() == 3 && PocongGame.saveData.getFailures() >= GameConfig.helpAfterFailures) {
			helpEnabled = true;
		}
	}
	
	@Override
	protected void onHeroContact(PhysicsActor source) {
		super.onHeroContact(source);
		
		if (source == sensorTrigger) {
			this.removeActorLater(source);
			hasItem = true;
		}
	}
	
	@Override
	protected void spawnRandomItem() {
		// A banana is tried with a 33% chance. When three are already live, the base random item
		// spawns instead.
		if (MathUtils.random() < 0.33f) {
			if (spawnedCount < 3) {
				PhysicsActor banana= new Banana();
				banana.fadeSpeed= 2;
				banana.setX(MathUtils.random(hero.getX() - 300, hero.getX() + 300));
				// The banana appears within 300 px of the hero horizontally, 70% of a stage height
				// above the hero.
				banana.setY(hero.getY() + this.getStageHeight() * 0.7f);
				addToWorld(banana);
				spawnedCount++;
			}
			else {
				super.spawnRandomItem();
			}
		}
		else {
			super.spawnRandomItem();
		}
	}
	
	@Override
	protected void bindTargets() {
		boss.setHeadTwo();
		boss.setHealthScale(45);
		
		float startX= leftGate.getX();
		float endX= rightGate.getX();
		
		for (PhysicsActor a:this.getActors()) {
			// Only craters strictly between the left and right gate x positions are affected.
			if (a.getX() > startX && a.getX() < endX) {
				if (a instanceof SmokingCrater) {
					SmokingCrater fume= (SmokingCrater) a;
					fumeTargets.add(fume);
					fume.setMinDelay(0);
					fume.fadeSpeed= 10;
				}
			}
		}
	}
	
	@Override
	protected void onPhaseChange(int head) {
		if (head == 2) {
			for (Object e:fumeTargets) {
				SmokingCrater fume= (SmokingCrater) e;
				// Each crater gets its own random minimum delay between 1 and 2.5.
				fume.setMinDelay(MathUtils.random(1, 2.5f));
			}
		}
	}
	
	@Override
	public void shakeScreen(boolean manual) {
		super.shakeScreen(manual);
		
		for (Object e:fumeTargets) {
			SmokingCrater fume= (SmokingCrater) e;
			fume.forceSmoke(3);
		}
		PocongGame.soundPlayer.play("fume_on.ogg");
	}
	
	@Override
	public void onSwingEnemyHit(SwingEnemy source) {
		dropCoins(source);
		Item item= inventory.getSelected();
		if (item != null) {
			source.showStolenItem(item.getItemType());
		}
	}

	@Override
	public void removeActorLater(PhysicsActor source) {
		super.removeActorLater(source);
		
		if (source instanceof Banana) {
			// The count never drops below 0, even if a banana is removed more than once.
			if (spawnedCount > 0) {
				spawnedCount--;
			}
		}
	}
}
