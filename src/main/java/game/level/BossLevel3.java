/*
 * Runs a boss level on top of BossLevel2. It places a FirstBoss from the map object named
 * enemy_boss1, reacts to the boss's action codes with screen shakes, enemy waves, health bar and
 * music changes, and checks on each update whether the hero is at close range. After the base load
 * it prefills the two enemy pools and binds announcement panels. A player with ten or more
 * failures and no boss progress gets the boss removed and the panel kept. Acting on that panel
 * shows a result dialog that flushes save data, closes the right gate and restores normal music
 * when dismissed.
 */
package game.level;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.Enemy;
import app.boss.FirstBoss;
import app.boss.LaserPocong;
import app.boss.Pocong;
import app.core.UiUtils;
import app.event.ActionListener;
import app.physics.PhysicsActor;
import app.ui.dialog.AnnouncementDialog;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class BossLevel3 extends BossLevel2 {
	/**
	 * Last AnnouncementPanel found by bindTargets; its action shows the panel's own text through
	 * showResult.
	 */
	private AnnouncementPanel target;
	private ActionListener targetListener = new ActionListener() {

		@Override
		protected void onAction(int code, Actor actor) {
			if (actor instanceof AnnouncementPanel) {
				AnnouncementPanel t = (AnnouncementPanel) actor;
				showResult(t.getText());
			}
		}

	};
	/**
	 * Dispatches boss action codes. 1001 shakes the screen, 1002 spawns the next wave, and 1 ends
	 * the fight by closing the right gate, swapping boss music for normal music and hiding the
	 * health bar. 1003 passes the boss's hide count to onPhaseChange, 1004 removes any help dialog
	 * and shows the health bar, and other codes are ignored.
	 */
	protected final ActionListener bossListener = new ActionListener() {

		@Override
		protected void onAction(int code, Actor actor) {
			if (code == 1001) {
				shakeScreen(true);
			} else if (code == 1002) {
				spawnWave();
			} else if (code == 1) {
				rightGate.close();
				playNormalMusic(true);
				playBossMusic(false);
				showHealthBar(false);
			} else if (code == 1003) {
				onPhaseChange(boss.getHideCount());
			} else if (code == 1004) {
				if (helpDialog != null) {
					removeActorLater(helpDialog);
					helpDialog = null;
				}
				showHealthBar(true);
			}
		}

	};
	/**
	 * Number of waves spawned so far; only wave 0 draws four pooled walkers, and every later wave
	 * uses the mixed set.
	 */
	protected int wave = 0;
	protected int difficulty;
	protected Pool walkerPool = new Pool() {

		@Override
		protected Pocong newObject() {
			return new Pocong();
		}

	};
	protected Pool runnerPool = new Pool() {

		@Override
		protected LaserPocong newObject() {
			return new LaserPocong();
		}

	};

	public BossLevel3(int levelNumber) {
		super(levelNumber);
		itemLevel = 2;
		// Help is enabled only with zero remission and progress of at least
		// GameConfig.helpAfterFailures.
		if (PocongGame.saveData.getBossProgress() == 0
				&& PocongGame.saveData.getFailures() >= GameConfig.helpAfterFailures) {
			helpEnabled = true;
		}
	}

	/**
	 * Pauses the game and shows the message in a front dialog. Any action from the dialog removes
	 * it, resumes play, flushes save data and ends the fight as boss code 1 does, except that the
	 * health bar is not hidden.
	 */
	private void showResult(final String message) {
		pauseGame(false);
		final AnnouncementDialog dialog = new AnnouncementDialog(
				getStageWidth(), getStageHeight(), message);
		addFrontActor(dialog);
		dialog.addListener(new ActionListener() {

			@Override
			protected void onAction(int code, Actor actor) {
				removeActor(dialog);
				resumeGame();
				PocongGame.saveData.flush();
				rightGate.close();
				playNormalMusic(true);
				playBossMusic(false);
			}

		});
	}

	@Override
	protected void onUpdate(float delta) {
		super.onUpdate(delta);
		// Close range means the boss is on stage, the hero's x is within 192 units of the boss's,
		// and their bottoms are within 16 units, so both stand on about the same floor; this is
		// checked again on every update while it holds.
		if (boss != null && boss.getParent() != null && hero != null
				&& Math.abs(hero.getX() - boss.getX()) < 192.0f
				&& Math.abs(hero.getBottom() - boss.getBottom()) < 16.0f) {
			triggerCloseRange();
		}
	}

	/**
	 * Spawns four enemies at random heights from 70 below to 40 above the boss, makes them appear,
	 * spreads them around the boss, counts the wave and plays a sound.
	 */
	protected void spawnWave() {
		Array enemies = new Array();
		if (wave == 0) {
			for (int i = 4; i > 0; --i) {
				Pocong e = (Pocong) walkerPool.obtain();
				e.fadeSpeed = 1.0f;
				e.setY(boss.getY() + MathUtils.random(-70.0f, 40.0f));
				enemies.add(e);
				e.appear();
				addToWorld(e);
			}
		} else {
			for (int i = 3; i > 0; --i) {
				// Later waves build three fresh walkers rather than using the pool, then take one
				// enemy from the runner pool.
				Pocong e = new Pocong();
				e.fadeSpeed = 1.0f;
				e.setY(boss.getY() + MathUtils.random(-70.0f, 40.0f));
				enemies.add(e);
				e.appear();
				addToWorld(e);
			}
			for (int i = 1; i > 0; --i) {
				Pocong e = (Pocong) runnerPool.obtain();
				e.fadeSpeed = 1.0f;
				e.setY(boss.getY() + MathUtils.random(-70.0f, 40.0f));
				enemies.add(e);
				e.appear();
				addToWorld(e);
			}
		}
		// Spread the wave out horizontally around the boss, 100 units apart
		float slotX = boss.getX() - 150.0f;
		for (Object o : enemies) {
			PhysicsActor a = (Enemy) o;
			a.setX(slotX);
			slotX += 100.0f;
			// Velocity is set after the slot advances, so it equals the enemy's offset from the
			// boss plus 100. Slots at boss x -150, -50, +50 and +150 get x speeds of -50, +50,
			// +150 and +250.
			a.setVelocityX(slotX - boss.getX());
		}
		++wave;
		PocongGame.soundPlayer.play("close_range1.ogg");
	}

	/**
	 * Rebinds every announcement panel to targetListener after clearing its old listeners, then
	 * removes either the boss or the panel.
	 */
	protected void bindTargets() {
		for (PhysicsActor a : getActors()) {
			if (a instanceof AnnouncementPanel) {
				target = (AnnouncementPanel) a;
				target.clearListeners();
				target.addListener(targetListener);
			}
		}
		// Remission needs at least ten failures and no boss progress. The boss is then dropped and
		// the panel stays; otherwise the panel is dropped and the fight runs.
		boolean skipBoss = PocongGame.saveData.getFailures() >= 10;
		skipBoss = skipBoss && PocongGame.saveData.getBossProgress() <= 0;
		if (skipBoss) {
			PocongGame.logEvent("get_boss1_remission");
			removeActorLater(boss);
		} else {
			removeActorLater(target);
		}
	}

	/**
	 * Centres the boss on the rectangle's x and lifts it by half its height from the rectangle's
	 * bottom. rect must be non-null, so the map object has to be a rectangle.
	 */
	protected void spawnBoss(Rectangle rect) {
		boss = new FirstBoss();
		boss.setX(rect.x + rect.width / 2.0f);
		boss.setY(rect.y + boss.getHeight() / 2.0f);
		addToWorld(boss);
		boss.addListener(bossListener);
	}

	/**
	 * Empty hook for subclasses, called with the boss's hide count on code 1003.
	 */
	protected void onPhaseChange(int phase) {
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		UiUtils.prefillPool(8, walkerPool);
		UiUtils.prefillPool(2, runnerPool);
		// Runs after the base load so the panels and boss it looks for are already among the
		// actors.
		bindTargets();
	}

	@Override
	protected void onUnknownObject(MapObject obj) {
		super.onUnknownObject(obj);
		Rectangle rect = null;
		if (obj instanceof RectangleMapObject) {
			rect = ((RectangleMapObject) obj).getRectangle();
		}
		String name = obj.getName();
		// enemy_boss1 is the only name handled here; every other name is left to the superclass
		// call above.
		if (name.equals("enemy_boss1")) {
			spawnBoss(rect);
			return;
		}
	}
}
