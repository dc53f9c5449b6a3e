/*
 * Beam emitter: aimAt stores a target and starts a 0.4 s delay. When the delay ends, onFrame moves
 * the emitter 100 above the camera's top edge, within 200 of the left or right edge, and fires a
 * beam 10 degrees off the line to the target that sweeps 20 degrees over 0.3 s. For the 0.6 s of
 * firing, each frame casts a ray up to 2000 along the beam's rotation, sizes the beam, places the
 * end flare and sparks, and tests the hero against that segment. isBeamActive is true from aimAt
 * until stopBeam.
 */
package app.boss;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import game.level.DustPuff;
import game.level.Hero;
import game.level.BaseLevel;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LaserBeam extends PhysicsActor
{
	/**
	 * Only its angle is reset each frame; castRay uses it as the beam direction.
	 */
	private Vector2 aimVector=new Vector2(64, 0);
	private final Image beamImage;
	private Group beamGroup;
	private final Image startImageA;
	private final Image startImageB;
	private float delayTimer;
	private boolean beamActive;
	private BaseLevel level;
	private PhysicsActor target;
	private float sparkTimer=0;
	private float beamTimer;
	private float hitCheckTimer;
	private boolean aimRight;

	public LaserBeam()
	{
		ignoreCollision=true;
		setPressed(true);
		setHeld(true);

		NinePatch patch=new NinePatch(PocongGame.findRegion("laser"), 6, 6, 6, 6);
		beamImage=new Image(patch);
		beamGroup=new Group();
		beamGroup.addActor(beamImage);
		// Offsets the nine-patch so the group's origin, which the beam rotates about, sits on its
		// centre line near its start.
		beamImage.setX(-5.5f);
		beamImage.setY(-beamImage.getHeight()/2);

		startImageA=PocongGame.createImage("laser_start");
		startImageB=PocongGame.createImage("laser_start");

		fadeSpeed=1;
	}

	private void spawnSparks(float x, float y)
	{
		// Throttles sparks to one burst per random 0.01 to 0.1 s; onFrame counts the timer down.
		if (sparkTimer>0) return;
		sparkTimer=MathUtils.random(0.01f, 0.1f);

		int n=MathUtils.random(1, 6);
		while (n-->0)
		{
			DustPuff dustPuff=level.obtainSpark();
			dustPuff.setPosition(x+MathUtils.random(-10f, 10f), y);
			dustPuff.setVelocityY(MathUtils.random(200f, 400f));
			dustPuff.setScale(MathUtils.random(0.3f, 1f));
			dustPuff.getColor().a=MathUtils.random(0.2f, 0.6f);
			level.addToWorld(dustPuff);
		}
	}

	private void hitTestBeam(float ex, float ey, float x2, float y2)
	{
		Hero hero=level.getHero();

		if (!hero.isInvulnerable() && hero.intersectsBounds(ex, ey, x2, y2))
		{
			hero.takeHit(this);
			level.spawnDust(hero.getX(), hero.getBottom());
		}
	}

	private void stopBeam()
	{
		beamGroup.clearActions();
		beamGroup.remove();
		startImageA.remove();
		startImageB.remove();
		beamActive=false;
	}

	private void updateBeamPosition()
	{
		beamGroup.setPosition(getX(), getY());
		startImageA.setPosition(
			getX()-startImageA.getWidth()/2,
			getY()-startImageA.getHeight()/2
		);
	}

	@Override
	public void setWorld(WorldScreen world)
	{
		super.setWorld(world);

		// On a null world the previous BaseLevel reference is kept. Any other world must be a
		// BaseLevel or the cast throws.
		if (world!=null)
		{
			level=(BaseLevel)world;
		}
	}

	@Override
	public void onFrame(float delta)
	{
		super.onFrame(delta);

		if (delayTimer>0)
		{
			delayTimer-=delta;

			if (delayTimer<=0)
			{
				OrthographicCamera cam=level.getCamera();
				// Visible view edges scaled by zoom, so the emitter starts just off screen.
				float top=cam.position.y+cam.viewportHeight*cam.zoom/2;
				float left=cam.position.x-cam.viewportWidth*cam.zoom/2;
				float right=cam.position.x+cam.viewportWidth*cam.zoom/2;

				setY(top+100);

				if (aimRight)
					setX(left+MathUtils.random(0,200));
				else
					setX(right-MathUtils.random(0,200));

				float dirDeg=MathUtils.atan2(target.getY()-getY(), target.getX()-getX())*180/3.14f;

				// The 20 degree sweep in fireBeam passes through the target: aiming right at a
				// target at -30 degrees fires at -40 and ends at -20.
				if (aimRight)
					fireBeam(dirDeg-10, aimRight);
				else
					fireBeam(dirDeg+10, aimRight);
			}
		}

		if (beamTimer>0)
		{
			beamTimer-=delta;
			aimVector.setAngle(beamGroup.getRotation());

			// The first two entries are used as the end point and the third as the beam length.
			float[] rcPoint=level.castRay(beamGroup.getX(), beamGroup.getY(), aimVector, 2000);

			beamImage.setWidth(rcPoint[2]+10);
			startImageB.setVisible(true);
			startImageB.setPosition(
				rcPoint[0]-startImageB.getWidth()/2,
				rcPoint[1]-startImageB.getHeight()/2
			);

			spawnSparks(startImageB.getX(), startImageB.getY());

			hitCheckTimer-=delta;

			// Each test resets the timer to 0.01, so the hero is tested at most about that often.
			if (hitCheckTimer<0)
			{
				hitTestBeam(beamGroup.getX(), beamGroup.getY(), rcPoint[0], rcPoint[1]);
				hitCheckTimer=0.01f;
			}

			updateBeamPosition();

			// Stops only after this frame's ray, hit test and positioning, so the last frame still
			// counts.
			if (beamTimer<=0) stopBeam();
		}

		if (sparkTimer>0)
			sparkTimer-=delta;
	}

	public void aimAt(PhysicsActor hero, boolean right)
	{
		target=hero;
		delayTimer=0.4f;
		aimRight=right;
	}

	public boolean isBeamActive()
	{
		if (delayTimer>0)
			return true;

		return beamActive;
	}

	public void fireBeam(float rot, boolean right)
	{
		// A call while firing is ignored, so the images are not added twice.
		if (beamActive) return;

		worldScreen.addMainActor(beamGroup);
		worldScreen.addMainActor(startImageA);
		worldScreen.addMainActor(startImageB);

		PocongGame.soundPlayer.play("laser.ogg");

		beamGroup.setRotation(rot);
		if (right)
			beamGroup.addAction(Actions.rotateBy(20, 0.3f, Interpolation.sineOut));
		else
			beamGroup.addAction(Actions.rotateBy(-20, 0.3f, Interpolation.sineOut));

		beamTimer=0.6f;
		beamActive=true;
	}

}
