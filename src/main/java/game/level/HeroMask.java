package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class HeroMask extends PhysicsActor
{
	public HeroMask()
	{
		setPressed(true);
		setHeld(true);
		setImage(PocongGame.createImage("hero_mask"));
	}
	
	/**
	 * Exists for a single update: it removes itself on its first onOutOfView.
	 */
	@Override
	public void onOutOfView(float delta)
	{
		super.onOutOfView(delta);
		
		this.worldScreen.removeActorLater(this);
	}
}
