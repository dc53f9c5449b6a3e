/*
 * Caps the camera at a fake finish sensor read from the map until the hero touches it, which
 * restores the saved bounds and plays a laugh. While the sensor exists, it checks every 0.3 s
 * whether the hero is within 600 px and then plays the frog with a 10 s wait. After more than 9
 * failures, knives with damage 1 are removed.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ChaseLevel extends BaseLevel
{
	private PhysicsActor target;
	private Rectangle bounds;
	float chaseTimer;

	public ChaseLevel(int levelNumber)
	{
		super(levelNumber);
	}

	@Override
	protected void onUpdate(float delta)
	{
		super.onUpdate(delta);

		if (target != null)
		{
			chaseTimer -= delta;
			if (chaseTimer < 0)
			{
				chaseTimer = 0.3f;
				// With the target at x 3000, a hero at 2500 is within range and triggers the frog.
				if (target.getX() - hero.getX() < 600)
				{
					chaseTimer = 10;
					playFrog();
				}
			}
		}
	}

	@Override
	protected void onHeroContact(PhysicsActor actor)
	{
		super.onHeroContact(actor);

		if (actor == target)
		{
			removeActorLater(actor);
			cameraControl.setBounds(bounds);
			target = null;
			PocongGame.soundPlayer.play("laugh.ogg");
		}
	}

	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		// Knives with damage 1 are removed once failures exceed 9.
		if (PocongGame.saveData.getFailures() > 9)
		{
			for (Actor a : getActors())
			{
				if (a instanceof Knife)
				{
					Knife knife = (Knife) a;
					if (knife.damage == 1)
					{
						removeActorLater(knife);
					}
				}
			}
		}
		
		Rectangle r = cameraControl.getBounds();
		// A copy of the full camera bounds, restored in onHeroContact once the fake finish is
		// touched.
		bounds = new Rectangle(r);
		r.width = target.getRight();
	}

	@Override
	protected void onUnknownObject(MapObject mo)
	{
		super.onUnknownObject(mo);

		if (mo.getName() != null)
		{
			if (mo.getName().equals("fake_finish"))
			{
				Rectangle r = ((RectangleMapObject) mo).getRectangle();
				target = new PhysicsActor();
				target.setX(r.getX() + r.width / 2);
				target.setY(r.getY() + r.getHeight() / 2);
				target.fitToRect(r);
				
				target.setHeld(true);
				target.ignoreCollision = true;
				addToWorld(target);
			}
		}
	}
}
