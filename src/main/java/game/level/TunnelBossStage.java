/*
 * Runs a fight against two bosses in sequence. Map objects provide two tunnel triggers, the second
 * boss (added at once and listening), and the first boss's spot (created but not added). The
 * second boss's events drop knife rain (2002) or send flyers (2001). Event 1 brings in the first
 * boss, moves listening to stageListener and drops food. stageListener maps the first boss's
 * events to shake, wave, end of fight and health bar display. bindTargets chooses between the
 * announcement panel and the second boss. Tunnel contact teleports the hero both ways, balanced by
 * tunnelPasses.
 */
package game.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.FirstBoss;
import app.boss.SecondBoss;
import app.physics.PhysicsActor;
import app.event.ActionListener;
import app.ui.dialog.AnnouncementDialog;

public class TunnelBossStage extends BossLevel3 {
	private SecondBoss bossTwo;
	private TunnelTrigger tunnelTwo;
	private TunnelTrigger tunnelOne;
	private AnnouncementPanel textButton;
	/**
	 * Counts forward passes through tunnelTwo not yet undone, so the reverse teleport from
	 * tunnelOne works only after a forward pass.
	 */
	private int tunnelPasses = 0;
	
	private ActionListener secondBossListener = new ActionListener() {
		protected void onAction(int payload, Actor source) {
			if (payload == 2002) {
				spawnRain();
			}
			else if (payload == 2001) {
				spawnFlyers();
			}
			else if (payload == 1) {
				addToWorld(boss);
				boss.addListener(stageListener);
				// Detaching here means later events from bossTwo cannot add the first boss or
				// drop more food.
				bossTwo.removeListener(secondBossListener);
				spawnFood();
			}
		}
	};

	public TunnelBossStage(int id) {
		super(id);
		
		this.difficulty = 1;
		
		if (PocongGame.saveData.getBossProgress() == 1 && PocongGame.saveData.getFailures() >= GameConfig.helpAfterFailures) {
			helpEnabled = true;
		}
	}

	private void spawnFlyers() {
		// ofs staggers the knives 200 px apart beyond the camera edge behind the boss's facing.
		// With the boss facing right, they start at left, left-200, up to left-800, and move right
		// at 500. Otherwise they start past the right edge, flipped, and move left.
		float ofs= 0;
		int num = 5;
		while (num-- > 0) {
			PooledKnife enemy = spawnKnife();
			if (bossTwo.facingRight) {
				enemy.setPolarVelocityDeg(500, 0);
				enemy.setRotation(0);
				enemy.setX(cameraControl.getLeft() - ofs);
			}
			else {
				enemy.setPolarVelocityDeg(500, 180);
				enemy.setRotation(0);
				enemy.setScaleX(-1);
				enemy.setX(cameraControl.getRight() + ofs);
			}
			ofs += 200;
			// Each knife's height is random within 300 px above the second boss's y.
			enemy.setY(MathUtils.random(bossTwo.getY(), bossTwo.getY() + 300));
			enemy.fadeSpeed = 2;
			addToWorld(enemy);
		}
	}

	private void showResult(String text) {
		// The save is flushed before the dialog pauses the game.
		PocongGame.saveData.flush();
		pauseGame(false);
		
		final AnnouncementDialog dialog= new AnnouncementDialog(getStageWidth(), getStageHeight(), text);
		addFrontActor(dialog);
		dialog.addListener(new ActionListener() {
			protected void onAction(int payload, Actor source) {
				removeActor(dialog);
				resumeGame();
				
				removeActorLater(textButton);
				// bindTargets removes bossTwo whenever the panel is kept, so dismissing the dialog
				// adds the boss back and removes the panel.
				addToWorld(bossTwo);
			}
		});
	}

	private ActionListener stageListener= new ActionListener() {
		protected void onAction(int payload, Actor source) {
			if (payload == 1001) {
				shakeScreen(true);
			}
			else if (payload == 1002) {
				spawnWave();
			}
			else if (payload == 1) {
				rightGate.close();
				playNormalMusic(true);
				playBossMusic(false);
				showHealthBar(false);
			}
			else if (payload == 1004) {
				showHealthBar(true);
			}
		}
	};

	private ActionListener textListener= new ActionListener() {
		protected void onAction(int payload, Actor source) {
			if (source instanceof AnnouncementPanel) {
				AnnouncementPanel t= (AnnouncementPanel) source;
				showResult(t.getText());
			}
		}
	};

	private void spawnRain() {
		int num= 9;
		// Nine knives fall straight down at 500, starting 32 to 432 px above the camera top and
		// within 400 px of the hero horizontally. A 30% roll then adds a random item.
		while (num-- > 0) {
			PooledKnife enemy= spawnKnife();
			enemy.startFalling();
			enemy.setPolarVelocityDeg(500, -90);
			enemy.setRotation(-90);
			enemy.setY(cameraControl.getTop() + 32 + MathUtils.random(0, 400));
			enemy.setX(hero.getX() + MathUtils.random(-400f, 400f));
			addToWorld(enemy);
		}
		if (Math.random() < 0.3f) {
			spawnRandomItem();
		}
	}

	@Override
	protected void bindTargets() {
		boss.setHealthScale(35);
		
		// Every panel is rewired, and textButton ends up holding the last one found.
		for (PhysicsActor a:this.getActors()) {
			if (a instanceof AnnouncementPanel) {
				textButton= (AnnouncementPanel) a;
				textButton.clearListeners();
				textButton.addListener(textListener);
			}
		}
		
		// The panel is kept only when failures equal exactly 4, boss progress is at most 1 and
		// premium is unlocked. In that case bossTwo waits for the dialog. In every other case the
		// panel is removed and bossTwo stays.
		boolean v= PocongGame.saveData.getFailures() == 4;
		if (PocongGame.saveData.getBossProgress() > 1) {
			v= false;
		}
		if (v && !GameConfig.premiumUnlocked) {
			v= false;
		}
		if (v) {
			PocongGame.logEvent("get_boss2_announcement");
			removeActorLater(bossTwo);
		}
		else {
			removeActorLater(textButton);
		}
	}

	@Override
	protected void onUnknownObject(MapObject object) {
		super.onUnknownObject(object);
		Rectangle rect= null;
		if (object instanceof RectangleMapObject) {
			rect= ((RectangleMapObject) object).getRectangle();
		}
		String name= object.getName();
		if (name.equals("tunnel2")) {
			tunnelTwo= new TunnelTrigger(rect.width, rect.height);
			tunnelTwo.setX(rect.x + rect.width / 2);
			tunnelTwo.setY(rect.y + rect.height / 2);
			addToWorld(tunnelTwo);
		}
		else if (name.equals("tunnel1")) {
			tunnelOne= new TunnelTrigger(rect.width, rect.height);
			tunnelOne.setX(rect.x + rect.width / 2);
			tunnelOne.setY(rect.y + rect.height / 2);
			addToWorld(tunnelOne);
		}
		else if (name.equals("enemy_boss2")) {
			bossTwo= new SecondBoss();
			bossTwo.setX(rect.x + rect.width / 2);
			bossTwo.setY(rect.y + bossTwo.getHeight() / 2);
			addToWorld(bossTwo);
			bossTwo.addListener(secondBossListener);
		}
		else if (name.equals("enemy_boss1_loc")) {
			// The first boss is only positioned here. It enters the world when the second boss
			// emits event 1.
			boss= new FirstBoss();
			boss.setX(rect.x + rect.width / 2);
			boss.setY(rect.y + boss.getHeight() / 2);
		}
	}

	@Override
	protected void onHeroContact(PhysicsActor source) {
		super.onHeroContact(source);
		
		// The forward teleport needs rightward motion, and the reverse one needs leftward motion
		// and a prior forward pass. Both keep the hero's offset from the trigger and the camera's
		// offset from the hero.
		if (source == tunnelTwo && hero.velocity.x > 0) {
			float dx= hero.getX() - tunnelTwo.getX();
			float dy= hero.getY() - tunnelTwo.getY();
			float sx1= hero.getX() - camera.position.x;
			float sy1= hero.getY() - camera.position.y;
			hero.setX(tunnelOne.getX() + dx);
			hero.setY(tunnelOne.getY() + dy);
			camera.position.x= hero.getX() - sx1;
			camera.position.y= hero.getY() - sy1;
			camera.update();
			
			tunnelPasses++;
		}
		else if (source == tunnelOne && hero.velocity.x < 0 && tunnelPasses > 0) {
			tunnelPasses--;
			
			float dx= hero.getX() - tunnelOne.getX();
			float dy= hero.getY() - tunnelOne.getY();
			float sx1= hero.getX() - camera.position.x;
			float sy1= hero.getY() - camera.position.y;
			hero.setX(tunnelTwo.getX() + dx);
			hero.setY(tunnelTwo.getY() + dy);
			camera.position.x= hero.getX() - sx1;
			camera.position.y= hero.getY() - sy1;
			camera.update();
		}
	}

	private static class TunnelTrigger extends PhysicsActor {
		public TunnelTrigger(float width, float height) {
			setSize(width, height);
			setHeld(true);
			
			// Triggers stay in place and never collide; they only report contact with the hero.
			ignoreCollision= true;
		}
	}

}
