/*
 * Half a second after appearing, this actor removes each spike trap that is within trapRange
 * horizontally and that the level reports a clear path to. Each trap is replaced by a spinning
 * drop trap thrown up and toward this actor. If any trap was struck, the actor faces the last one,
 * plays its attack, starts fading at 0.5 s and removes itself at 0.8 s.
 */
package app.boss;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;
import game.level.DropTrap;
import game.level.SpikeTrap;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class BurstAttacker extends KuntiJumper
{
	private float trapRange=1920;

	private void strikeTarget(SpikeTrap trap)
	{
		level.removeActorLater(trap);

		DropTrap drop=new DropTrap();
		drop.setX(trap.getX());
		drop.setY(trap.getBottom()+drop.getHeight()/2);
		level.addToWorld(drop);

		// Positive dx means this actor is right of the trap, so the drop flies right at 700 with
		// negative spin; otherwise it mirrors, and at equal x it goes left.
		float dx=getX()-drop.getX();

		if (dx>0)
		{
			drop.setVelocityX(700);
			drop.setAngularSpeed(-360);
		}
		else
		{
			drop.setVelocityX(-700);
			drop.setAngularSpeed(360);
		}
		drop.setRotation(MathUtils.random(0f, 180f));
		drop.setVelocityY(500);
	}

	private void attackNearby()
	{
		int count=0;
		float ax=0;

		for (PhysicsActor actor: level.getActors())
		{
			if (actor instanceof SpikeTrap)
			{
				SpikeTrap trap=(SpikeTrap)actor;

				float dx=trap.getX()-getX();

				// Only traps within trapRange horizontally with a clear path pass. ax keeps the
				// x of the last one struck, so the facing follows that trap.
				if (dx>=-trapRange && dx<=trapRange && level.pathClear(this, trap, 32, trapRange*1.3f))
				{
					ax=trap.getX();
					strikeTarget(trap);
					count++;
				}
			}
		}

		// With no trap in range the actor stays and nothing is scheduled.
		if (count>0)
		{
			if (ax<getX()) setFacingRight(false);
			else setFacingRight(true);

			animator.setAnimation("attack4");
			setPressed(true);
			attacking=true;

			PocongGame.soundPlayer.play("hihi.ogg");

			// Make it vanish after attack
			timers.schedule(0.5f, new Scheduler.Callback() {
				@Override
				public void run()
				{
					addAction(Actions.alpha(0, 0.1f));
				}
			} );

			// Remove actor later
			timers.schedule(0.8f, new Scheduler.Callback() {
				@Override
				public void run()
				{
					worldScreen.removeActorLater(BurstAttacker.this);
				}
			} );
		}
	}

	@Override
	protected void appear()
	{
		super.appear();

		timers.schedule(0.5f, new Scheduler.Callback() {
			@Override
			public void run()
			{
				attackNearby();
			}
		} );
	}

}
