/*
 * A 64x64 block whose state only rises: 0 shows the intact image, 1 the damaged one and 2 the
 * broken one.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class MetalBlock extends PhysicsActor
{
	private int state;
	private Image damagedImage;
	private Image brokenImage;
	public int index;
	
	public MetalBlock()
	{
		setSize(64, 64);
		
		setImage(PocongGame.createImage("metal_block"));
		this.damagedImage = PocongGame.createImage("metal_block_b1");
		this.brokenImage = PocongGame.createImage("metal_block_b2");
	}
	
	public int getState()
	{
		return this.state;
	}
	
	public void setState(int state)
	{
		// Lower states are ignored, so a block at 2 stays at 2 after setState(1). An equal state
		// of 1 or 2 reapplies its image.
		if (this.state > state)
			return;
		this.state = state;
		if (state == 2)
		{
			setImage(this.brokenImage);
		}
		else if (state == 1)
			setImage(this.damagedImage);
	}
}
