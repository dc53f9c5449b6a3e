/*
 * Runs a boss fight against a jumping boss and builds its special map objects. onUnknownObject
 * turns named map rectangles into tunnel sensors and breakable walls before play. Hero contact
 * with the entrance tunnel moves the hero to the exit. Each spawned wave is either chasing walkers
 * or downward-facing flyers, laid out in a row around the boss. While the boss is hidden, screen
 * shakes can break the walls collected in breakBlocks that lie inside the camera span. The tunnel
 * teleport relies on the map defining both "tunnel_in" and "tunnel_out".
 */
package game.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.Enemy;
import app.boss.FlyingEnemy;
import app.boss.JumpingBoss;
import app.boss.Pocong;
import app.physics.PhysicsActor;

public class BreakBlockStage extends BossLevel3 {
	private Array breakBlocks= new Array();
	private PhysicsActor tunnelIn;
	private PhysicsActor tunnelOut;
	private int spawnTick;
	
	public BreakBlockStage(int id) {
		super(id);
		this.difficulty = 1;
		
		// Help is enabled only when the save reports boss progress exactly 4 and the failure count
		// has reached the configured threshold.
		if (PocongGame.saveData.getBossProgress() == 4 && PocongGame.saveData.getFailures() >= GameConfig.helpAfterFailures) {
			helpEnabled = true;
		}
	}
	
	@Override
	protected void onHeroContact(PhysicsActor source) {
		super.onHeroContact(source);
		
		// The teleport keeps the hero's offset from the entrance, and the camera keeps its offset
		// from the hero, so the view does not jump. A hero 10 px right of tunnelIn lands 10 px
		// right of tunnelOut.
		if (source == tunnelIn) {
			float dx= hero.getX() - tunnelIn.getX();
			float dy= hero.getY() - tunnelIn.getY();
			float sx1= hero.getX() - camera.position.x;
			float sy1= hero.getY() - camera.position.y;
			hero.setPosition(tunnelOut.getX() + dx, tunnelOut.getY() + dy);
			camera.position.x= hero.getX() - sx1;
			camera.position.y= hero.getY() - sy1;
			camera.update();
		}
	}
	
	@Override
	protected void spawnWave() {
		Array result= new Array();
		// Wave 0 takes four walkers from the pool and makes them chase. Every later wave creates
		// two new flyers rotated to point downward.
		if (wave == 0) {
			int num= 4;
			while (num-- > 0) {
				Pocong enemy= (Pocong) walkerPool.obtain();
				enemy.fadeSpeed= 1;
				enemy.setY(boss.getY() + MathUtils.random(-70f, 40f));
				result.add(enemy);
				enemy.appear();
				addToWorld(enemy);
				enemy.setChaseEnabled(true);
			}
		}
		else {
			int num= 2;
			while (num-- > 0) {
				FlyingEnemy enemy= new FlyingEnemy();
				enemy.setY(boss.getY() + MathUtils.random(-70f, 40f));
				enemy.fadeSpeed= 1;
				addToWorld(enemy);
				enemy.setRotation(-90);
				result.add(enemy);
			}
		}
		
		// x starts 150 px left of the boss and advances 100 per walker or 200 per flyer. Each
		// velocity is the advanced x minus the boss x. For four walkers the positions are
		// boss-150, -50, +50 and +150, with velocities -50, 50, 150 and 250. For two flyers the
		// positions are -150 and +50, with velocities 50 and 250.
		float x= boss.getX() - 150;
		for (Object e:result) {
			Enemy enemy= (Enemy) e;
			enemy.setX(x);
			x += (enemy instanceof FlyingEnemy  ? 200 : 100);
			enemy.setVelocityX(x - boss.getX());
		}
		wave++;
		PocongGame.soundPlayer.play("close_range1.ogg");
	}
	
	@Override
	protected void bindTargets() {
		boss.setHeadThree();
		boss.setHealthScale(50);
	}
	
	@Override
	protected void spawnBoss(Rectangle rect) {
		boss= new JumpingBoss();
		// The boss is centred horizontally in the rectangle. Its y is its centre, so adding half
		// its height puts its bottom on rect.y. Its ground line is set 96 px below the rectangle.
		boss.setX(rect.x + rect.width / 2);
		boss.setY(rect.y + boss.getHeight() / 2);
		addToWorld(boss);
		boss.addListener(bossListener);
		JumpingBoss b2= (JumpingBoss) boss;
		b2.setGroundY(rect.y - 96);
	}

	@Override
	public void shakeScreen(boolean manual) {
		super.shakeScreen(manual);
		// spawnTick counts only the shakes that happen while the boss is hidden. On every even
		// count, a random int from 0 to 100 inclusive is compared with coinThreshold.
		if (boss.getHideCount() > 0) {
			spawnTick++;
			if (spawnTick % 2 == 0) {
				if (MathUtils.random(0, 100) <= GameConfig.coinThreshold) {
					for (Object e:breakBlocks) {
						BreakableWall wall= (BreakableWall) e;
						// Walls lying completely left or right of the camera span are skipped;
						// only walls overlapping the view break.
						if (wall.getRight() < this.cameraControl.getLeft()) {
							continue;
						}
						if (wall.getLeft() > this.cameraControl.getRight()) {
							continue;
						}
						wall.breakWall();
					}
				}
			}
		}
	}

	@Override
	protected void onUnknownObject(MapObject object) {
		super.onUnknownObject(object);
		// rect stays null for non-rectangle objects, and every name handled below reads its
		// fields.
		Rectangle rect= null;
		if (object instanceof RectangleMapObject) {
			rect= ((RectangleMapObject) object).getRectangle();
		}
		String name= object.getName();
		if (name.equals("tunnel_in")) {
			tunnelIn= new PhysicsActor();
			tunnelIn.setSize(rect.width, rect.height);
			tunnelIn.setPosition(rect.x + rect.width / 2, rect.y + rect.height / 2);
			tunnelIn.setHeld(true);
			tunnelIn.ignoreCollision= true;
			addToWorld(tunnelIn);
		}
		else if (name.equals("tunnel_out")) {
			tunnelOut= new PhysicsActor();
			tunnelOut.setSize(rect.width, rect.height);
			tunnelOut.setPosition(rect.x + rect.width / 2, rect.y + rect.height / 2);
			tunnelOut.setHeld(true);
			tunnelOut.ignoreCollision= true;
			addToWorld(tunnelOut);
		}
		else if (name.equals("break")) {
			BreakableWall wall= new BreakableWall(this, rect);
			wall.setBreakable(true);
			wall.setX(rect.x + rect.width / 2);
			wall.setY(rect.y + rect.height / 2);
			addBody(wall, false);
		}
		else if (name.equals("break2")) {
			BreakableWall wall= new BreakableWall(this, rect);
			wall.setX(rect.x + rect.width / 2);
			wall.setY(rect.y + rect.height / 2);
			addBody(wall, false);
			breakBlocks.add(wall);
		}
	}
	
}
