/*
 * Level type that adds spotlights, one shared laser and whips to the BossLevel3 flow.
 * onUnknownObject builds a light per spotlight id (objects with the same id share one light), the
 * laser with the first light, and whip and lash pairs. bindTargets lays out every light gathered
 * that way. spawnBoss attaches minionListener, which turns the boss's event codes into spawns, and
 * onHeroContact routes touches from light segments, lashes and whips.
 */
package game.level;

import app.boss.FifthBoss;
import app.boss.FlyingEnemy;
import app.boss.LaserBeam;
import app.boss.MiniPocong;
import app.boss.Spotlight;
import app.boss.Whip;
import app.event.ActionListener;
import app.physics.PhysicsActor;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Boss 7 (boss7.tmx) and the spotlight level (spotlight.tmx). FifthBoss summons mini pocongs (event
 * 100) and flying pocongs 1 to 3 (events 101 to 103); its death sends notify 10001. Spotlights
 * wander their range; a light that touches the hero chases it and the laser fires at it, until the
 * hero is hit. A whip's lash area strikes the whip when touched.
 */
public class JailLevel extends BossLevel3 {
	/**
	 * Every Spotlight built so far; it is searched by index, so later map objects with an id
	 * already seen reuse that light.
	 */
	private Array lights = new Array();
	/**
	 * One beam serves all lights; it stays null until the first spotlight object is read, and
	 * onHeroContact checks for that.
	 */
	private LaserBeam laser;

	private final ActionListener minionListener = new ActionListener() {

		@Override
		protected void onAction(int code, Actor actor) {
			// Codes 101 to 103 become flyer slots 1 to 3; any code other than 1, 100 and 101 to
			// 103 is ignored.
			if (code == 100) {
				spawnMiniGhost();
			} else if (code >= 101 && code <= 103) {
				spawnFlyingGhost(code - 100);
			} else if (code == 1) {
				notifyListener(10001);
			}
		}

	};

	public JailLevel(int levelNumber) {
		super(levelNumber);
	}

	/**
	 * Counts only living MiniPocong actors; dead ones still in the world are skipped.
	 */
	public int countMiniGhosts() {
		int count = 0;
		for (PhysicsActor a : getActors()) {
			if (a instanceof MiniPocong && !((MiniPocong) a).isDead()) {
				count++;
			}
		}
		return count;
	}

	private void spawnMiniGhost() {
		MiniPocong ghost = new MiniPocong();
		ghost.setFacingRight(boss.facingRight);
		// Placed 60 ahead of the boss on the side it faces: a boss at x 500 facing left puts the
		// ghost at 440.
		ghost.setX(boss.getX() + (boss.facingRight ? 60 : -60));
		ghost.setY(boss.getY());
		addToWorld(ghost);
		ghost.resetJumpState();
	}

	/**
	 * Flyer 1 comes from above the boss's left, 2 from above it, 3 from above its right, heading
	 * down.
	 */
	private void spawnFlyingGhost(int slot) {
		FlyingEnemy ghost = new FlyingEnemy();
		ghost.fadeSpeed = 1;
		// (slot - 2) * 200 gives -200, 0 and +200 for slots 1 to 3, so with the boss at x 800,
		// flyer 3 starts at x 1000, 100 above the boss's top.
		ghost.setX(boss.getX() + (slot - 2) * 200);
		ghost.setY(boss.getTop() + 100);
		addToWorld(ghost);
		ghost.setRotation(-90);
	}

	@Override
	protected void spawnBoss(Rectangle rect) {
		boss = new FifthBoss();
		// x is the middle of the rectangle, and y is its bottom raised by half the boss height:
		// rect y 64 with a boss 128 high gives 128.
		boss.setX(rect.x + rect.width / 2.0f);
		boss.setY(rect.y + boss.getHeight() / 2.0f);
		addToWorld(boss);
		// bossListener from the base level stays attached next to minionListener, so the boss's
		// events reach both.
		boss.addListener(bossListener);
		boss.addListener(minionListener);
	}

	/**
	 * No announcement panel here: the lights get their range and segments once the map is in.
	 */
	@Override
	protected void bindTargets() {
		for (Object o : lights) {
			((Spotlight) o).layout();
		}
	}

	@Override
	protected void onHeroContact(PhysicsActor actor) {
		// The base handling runs first for every actor, before the light and whip cases below.
		super.onHeroContact(actor);

		if (actor instanceof Spotlight.SpotlightSegment) {
			// Touching any segment counts as touching the light that owns it.
			actor = ((Spotlight.SpotlightSegment) actor).owner;
		}
		if (actor instanceof Spotlight) {
			Spotlight light = (Spotlight) actor;
			// The hero becomes the target only while the beam is idle and the hero can be hurt, so
			// a beam that is firing is not aimed again.
			if (laser != null && !laser.isBeamActive() && !hero.isInvulnerable()) {
				light.setTarget(hero);
				// The aim direction is the opposite of the light's flip flag.
				laser.aimAt(hero, !light.isFlipped());
			}
		} else if (actor instanceof Whip.Lash) {
			((Whip.Lash) actor).tryStrike();
		} else if (actor instanceof Whip) {
			// takeHit is tried only when the hero is not invulnerable, and dust appears only when
			// it reports a hit.
			if (!hero.isInvulnerable() && hero.takeHit(actor)) {
				spawnDust(hero.getX(), hero.getBottom());
			}
		}
	}

	/**
	 * spotlight {id}: one light per id; the object's left and right edges are its range (the
	 * pair Spotlight.setMinX orders), and its middle sets its height. flip: any value mirrors it. whip: the
	 * whip retracts to the rectangle's right edge; the rectangle is the lash area.
	 */
	@Override
	protected void onUnknownObject(MapObject obj) {
		super.onUnknownObject(obj);
		// r stays null for objects that are not rectangles, and both named branches read it, so
		// spotlight and whip objects have to be rectangles.
		Rectangle r = null;
		if (obj instanceof RectangleMapObject) {
			r = ((RectangleMapObject) obj).getRectangle();
		}
		String name = obj.getName();
		if (name.equals("spotlight")) {
			// The id property must be present and parse as an int, or parseInt throws and the map
			// fails to load.
			int id = Integer.parseInt(obj.getProperties().get("id").toString());
			Spotlight light = null;
			for (Object o : lights) {
				if (((Spotlight) o).index == id) {
					light = (Spotlight) o;
				}
			}
			// Height and flip come only from the first object seen for an id; later objects with
			// that id only change the range.
			if (light == null) {
				light = new Spotlight(id);
				light.setY(r.y + r.height / 2);
				if (obj.getProperties().containsKey("flip")) {
					light.flip();
				}
				addToWorld(light);
				lights.add(light);
			}
			light.setMinX(r.x);
			light.setMinX(r.x + r.width);
			// The laser is created once, with the first spotlight, and added to the world.
			if (laser == null) {
				laser = new LaserBeam();
				addToWorld(laser);
			}
		} else if (name.equals("whip")) {
			Whip whip = new Whip();
			// With r.x 100, width 300 and a whip 40 wide, x is 380.
			whip.setX(r.x + r.width - whip.getWidth() / 2);
			whip.setY(r.y + r.height / 2);
			addToWorld(whip);
			// The lash spans the whole rectangle and is centred on it; setWhip and setHitHandler
			// link the lash and the whip in both directions.
			Whip.Lash lash = new Whip.Lash(r.width, r.height);
			lash.setX(r.x + r.width / 2);
			lash.setY(r.y + r.height / 2);
			lash.setWhip(whip);
			whip.setHitHandler(lash);
			addToWorld(lash);
		}
	}
}
