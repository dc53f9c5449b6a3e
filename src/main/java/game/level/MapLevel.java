/*
 * Loads one stage map of a world and builds level objects from named map objects: grids of metal
 * blocks whose state is restored from save data, dynamite, keys, locked gates, a cat doll and
 * smoke emitters along polylines. On load it removes pickups the inventory already holds. During
 * play, smoke contact drains health, and using an item drops dynamite at the hero or applies a key
 * to a nearby gate of matching lock level. Completing the level fades in a full-screen panel,
 * marks item ids used, saves still-closed gates, the cleared stage and coins, and logs the result.
 */
package game.level;

import app.assets.PocongGame;
import app.assets.ValueMaps;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import game.items.DynamiteItem;
import game.items.Gem;
import game.items.Item;
import game.items.KeyItem;

public class MapLevel extends BaseLevel {
	private Image background;
	/**
	 * Count of metal blocks created, including ones removed at load, so subclasses can compare it
	 * with the blocks left in the world.
	 */
	protected int metalCount;
	/**
	 * Running index across all metal objects in this level; it keys each block's saved state.
	 */
	private int metalIndex = 0;
	/**
	 * Every metal block built from the map, in index order, including ones removed because their
	 * saved state is 3.
	 */
	protected Array metals = new Array();
	private int worldNumber;
	private int stage;

	public MapLevel(int levelNumber, int worldNumber, int stage) {
		super(levelNumber);
		this.worldNumber = worldNumber;
		this.stage = stage;
	}

	@Override
	protected String levelPath(int levelNumber) {
		// Stages 1 to 3 map to "a" to "c", and any other stage gives "d". For example, worldNumber 2
		// and stage 3 load "tiled/level2-c.tmx". levelNumber plays no part in the path.
		String code = stage == 1 ? "a"
				: stage == 2 ? "b" : stage == 3 ? "c" : "d";
		return "tiled/level" + worldNumber + "-" + code + ".tmx";
	}

	public int getStage() {
		return stage;
	}

	public int getWorldNumber() {
		return worldNumber;
	}

	@Override
	protected void onHeroContact(PhysicsActor actor) {
		super.onHeroContact(actor);
		// Only applies while the hero is alive: the smoke takes 0.01 health from the hero on every
		// contact that smokeOverlaps confirms.
		if (!this.hero.isLocked() && (actor instanceof PathEmitter)) {
			PathEmitter emitter = (PathEmitter) actor;
			if (emitter.smokeOverlaps(this.hero)) {
				hero.takeDamage(0.01f);
				updateHealthView();
			}
		}
	}

	@Override
	protected void completeLevel() {
		// Only a level in state 1 can complete; moving to state 4 at once makes any repeat call
		// return here.
		if (this.state != 1) {
			return;
		}
		this.state = 4;
		notifyListener(3);
		removeActorLater(this.finishActor);
		pauseWorld();
		// The front stage is cleared before the panel is added, so the panel fades from
		// transparent to opaque over 0.7 s above everything else. Listeners get code 3001 after
		// 0.8 s, once that fade has run.
		this.frontStage.clear();
		this.addFrontActor(background);
		this.background.getColor().a = 0.0f;
		this.background.addAction(Actions.alpha(1.0f, 0.7f));
		fadeOutStageSounds();
		scheduleTask(0.8f, new Scheduler.Callback() {

			@Override
			public void run() {
				notifyListener(3001);
			}

		});

		// Marks inventory ids 9 to 18 used, a range that covers the gem, dynamite and key ids
		// loadLevel checks.
		inventory.markUsed(12);
		inventory.markUsed(9);
		inventory.markUsed(10);
		inventory.markUsed(11);
		inventory.markUsed(13);
		inventory.markUsed(14);
		inventory.markUsed(15);
		inventory.markUsed(16);
		inventory.markUsed(17);
		inventory.markUsed(18);
		// Each locked gate that is not open is saved as locked for this level under its lock
		// level. onUnknownObject reads that flag back to close the gate on the next load.
		for (PhysicsActor a : getWorld().getBodies()) {
			if (a instanceof LockedGate) {
				LockedGate gate = (LockedGate) a;
				if (!gate.isOpen()) {
					PocongGame.saveData.setGateLocked(levelNumber,
							gate.getLockLevel());
				}
			}
		}
		PocongGame.saveData.setStageCleared(worldNumber, stage);
		PocongGame.saveData.addCoins(coins);
		PocongGame.logEvent("level " + levelNumber + " success");
		// Analytics record: elapsed time truncated to an int, the level id, the retry count, and
		// coins as the score.
		ValueMaps parameters = new ValueMaps();
		parameters.putInt("time", (int) elapsedTime);
		parameters.putInt("level_id", levelNumber);
		parameters.putInt("retry_count", retryCount);
		parameters.putInt("score", coins);
		PocongGame.logEventWithParams("level_complete", parameters);
		notifyListener(10);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
		// Pickups already held are removed from the freshly loaded map. Gems go if id 9, 10 or 11
		// is held, dynamite goes for id 12, and keys go when their item type is 13, 14 or 15 and
		// that id is held.
		if (inventory.containsId(9) || inventory.containsId(10) || inventory.containsId(11)) {
			for (PhysicsActor a : getActors()) {
				if (a instanceof Gem) {
					removeActorLater(a);
				}
			}
		}
		if (inventory.containsId(12)) {
			for (PhysicsActor a : getActors()) {
				if (a instanceof DynamiteItem) {
					removeActorLater(a);
				}
			}
		}
		if (inventory.containsId(13)) {
			for (PhysicsActor a : getActors()) {
				if (a instanceof KeyItem
						&& ((KeyItem) a).getItemType() == 13) {
					removeActorLater(a);
				}
			}
		}
		if (inventory.containsId(14)) {
			for (PhysicsActor a : getActors()) {
				if (a instanceof KeyItem
						&& ((KeyItem) a).getItemType() == 14) {
					removeActorLater(a);
				}
			}
		}
		if (inventory.containsId(15)) {
			for (PhysicsActor a : getActors()) {
				if (a instanceof KeyItem
						&& ((KeyItem) a).getItemType() == 15) {
					removeActorLater(a);
				}
			}
		}
	}

	@Override
	protected void buildScreen() {
		super.buildScreen();
		NinePatch patch = new NinePatch(
				PocongGame.findRegion("out/dialog_bg2"), 2, 2, 2, 2);
		// Full-screen panel kept off stage until completeLevel adds it, so buildScreen must have
		// run before completion.
		background = new Image(patch);
		background.setSize(getStageWidth(), getStageHeight());
	}

	@Override
	protected void onUnknownObject(MapObject obj) {
		super.onUnknownObject(obj);
		Rectangle rect = null;
		if (obj instanceof RectangleMapObject) {
			rect = ((RectangleMapObject) obj).getRectangle();
		}
		String name = obj.getName();
		if (name.equals("metal")) {
			// The rectangle is split into 64-unit cells, with fractions truncated. A 192 by 130
			// rectangle gives 2 rows of 3 blocks, each centred by its own size and lowered 4
			// units.
			int rows = (int) (rect.height / 64.0f);
			int cols = (int) (rect.width / 64.0f);
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					MetalBlock b = new MetalBlock();
					b.setX(rect.x + col * b.getWidth() + b.getWidth() / 2.0f);
					b.setY(rect.y + row * b.getHeight() + b.getHeight() / 2.0f
							- 4.0f);
					addBody(b, true);
					// index holds the block's running index across every metal object in the map.
					// That index keys its saved state, so the order of map objects must stay
					// stable.
					b.index = metalIndex;
					metals.add(b);
					// A saved state of 1 or 2 is applied to the block, and 3 removes it. Any other
					// value leaves the block as built, and removed blocks still take an index and
					// add to the count.
					int metal = PocongGame.saveData
							.getBlockState(levelNumber, metalIndex);
					if (metal == 1) {
						b.setState(1);
					} else if (metal == 2) {
						b.setState(2);
					} else if (metal == 3) {
						removeBodyLater(b);
					}
					++metalIndex;
					++metalCount;
				}
			}
			return;
		}
		if (name.equals("dynamite")) {
			DynamiteItem b2 = new DynamiteItem();
			b2.setPosition(rect.x + rect.width / 2.0f,
					rect.y + b2.getHeight() / 2.0f);
			addToWorld(b2);
			return;
		}
		if (name.equals("key1")) {
			KeyItem key = new KeyItem(1);
			key.setPosition(rect.x + rect.width / 2.0f,
					rect.y + key.getHeight() / 2.0f);
			addToWorld(key);
			return;
		}
		if (name.equals("key2")) {
			KeyItem key = new KeyItem(2);
			key.setPosition(rect.x + rect.width / 2.0f,
					rect.y + key.getHeight() / 2.0f);
			addToWorld(key);
			return;
		}
		if (name.equals("key3")) {
			KeyItem key = new KeyItem(3);
			key.setPosition(rect.x + rect.width / 2.0f,
					rect.y + key.getHeight() / 2.0f);
			addToWorld(key);
			return;
		}
		if (name.equals("gate2")) {
			// gate2 objects need both a closed and a key property. The key is parsed as the lock
			// level, and Integer.parseInt throws NumberFormatException if it is not an integer.
			boolean closed = obj.getProperties().get("closed").toString()
					.equals("true");
			int level = Integer.parseInt(obj.getProperties().get("key")
					.toString());
			LockedGate gate2 = new LockedGate(rect.height, level, closed);
			gate2.setX(rect.x + rect.width / 2.0f);
			gate2.setY(rect.y + gate2.getHeight() / 2.0f);
			// A gate saved as locked for this level and lock level is closed whatever the map's
			// closed flag says.
			if (PocongGame.saveData.isGateLocked(levelNumber, level)) {
				gate2.close();
			}
			addBody(gate2, false);
			return;
		}
		if (name.equals("gate3")) {
			boolean closed = obj.getProperties().get("closed").toString()
					.equals("true");
			// gate3 takes only the closed flag and reads no save data.
			SimpleLockedGate gate2 = new SimpleLockedGate(rect.height, closed);
			gate2.setX(rect.x + rect.width / 2.0f);
			gate2.setY(rect.y + gate2.getHeight() / 2.0f);
			addBody(gate2, false);
			return;
		}
		if (name.equals("cat_doll")) {
			CatDoll doll = new CatDoll();
			doll.setPosition(rect.x + rect.width / 2.0f,
					rect.y + doll.getHeight() / 2.0f);
			addToWorld(doll);
			return;
		}
		if (name.equals("smoke_route")) {
			// The cast requires smoke_route to be a polyline object. Transformed vertices give the
			// path in world coordinates, and the emitter is placed at the path's centre.
			Polyline shape = ((PolylineMapObject) obj).getPolyline();
			float[] vtxWorld = shape.getTransformedVertices();
			PathEmitter emitter = new PathEmitter(this, vtxWorld);
			emitter.setPosition(emitter.getCenter().x, emitter.getCenter().y);
			addToWorld(emitter);
			return;
		}
	}

	@Override
	protected void useItem(Item item) {
		super.useItem(item);
		if (item instanceof DynamiteItem) {
			// Dynamite is dropped at the hero's position and inserted after the hero among the
			// actors.
			item.setPosition(hero.getX(), hero.getY());
			insertAfter(hero, item);
			return;
		}
		if (item instanceof KeyItem) {
			KeyItem key = (KeyItem) item;
			LockedGate near = null;
			// Find the first gate whose lock level matches this key and that is close to the hero
			for (PhysicsActor a : getWorld().getBodies()) {
				if (a instanceof LockedGate) {
					LockedGate gate = (LockedGate) a;
					// A gate is skipped unless the pair matches: lock level 1 with key type 13,
					// level 2 with 14, or level 3 with 15.
					if ((gate.getLockLevel() != 1
							|| key.getItemType() != 13)
							&& (gate.getLockLevel() != 2 || key.getItemType() != 14)
							&& (gate.getLockLevel() != 3 || key.getItemType() != 15)) {
						continue;
					}
					float dx = gate.getX() - hero.getX();
					float dy = gate.getBottom() - hero.getBottom();
					// Near means a squared distance under 10000, so strictly less than 100 units;
					// dx 60 and dy 80 give exactly 10000 and do not count. Only the first near
					// matching gate is closed, and with none the key does nothing here.
					if (dx * dx + dy * dy < 10000.0f) {
						near = gate;
						break;
					}
				}
			}
			if (near != null) {
				near.close();
			}
			return;
		}
	}
}
