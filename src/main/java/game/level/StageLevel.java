/*
 * A level whose behavior depends on a per-level state read from save data at construction. For
 * types 0 and 1, it loads the -step0 map, builds a full-screen fade overlay, turns door objects
 * into Door bodies and skips the frog. Touching a door runs finishLevel, and completeLevel runs a
 * similar sequence for those types. Both move the state from 1 to 4, pause the world, fade the
 * overlay in, then fade the sounds, notify 2001 or 2002 and update the saved level state. Other
 * types mark inventory entries used and defer to BaseLevel.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.PocongGame;
import app.core.Scheduler;
import app.physics.PhysicsActor;

public class StageLevel extends BaseLevel
{
	private Image fadeImage;
	private int levelType;
	
	public StageLevel(int levelNumber)
	{
		super(levelNumber);
		this.levelType = PocongGame.saveData.getLevelState(levelNumber);
	}
	
	private void finishLevel()
	{
		// The state check lets the sequence run only once, and only from state 1.
		if (this.state != 1)
			return;
		
		this.state = 4;
		notifyListener(3);
		
		pauseWorld();
		
		// Clearing the front stage leaves the overlay as its only actor.
		this.frontStage.clear();
		addFrontActor(this.fadeImage);
		this.fadeImage.getColor().a = 0.0F;
		this.fadeImage.addAction(Actions.alpha(1, 0.6F));
		
		// This callback fires at 0.5 s, before the 0.6 s fade finishes.
		scheduleTask(0.5F, new Scheduler.Callback()
			{
				@Override
				public void run()
				{
					StageLevel.this.fadeOutStageSounds();
					StageLevel.this.notifyListener(2001);
				}
			});
		
		// A door saves state 2; completeLevel writes only 1, and only for type 0.
		PocongGame.saveData.setLevelState(this.levelNumber, 2);
	}
	
	@Override
	protected String levelPath(int levelNumber)
	{
		String path = "tiled/level" + levelNumber + ".tmx";
		// fadeImage is created only on this branch, and these are the only types for which this
		// class adds doors.
		if ((this.levelType == 0) || (this.levelType == 1))
		{
			path = "tiled/level" + levelNumber + "-step0.tmx";
			
			NinePatch patch9 = new NinePatch(PocongGame.findRegion("out/dialog_bg2"), 2, 2, 2, 2);
			this.fadeImage = new Image(patch9);
			this.fadeImage.setSize(getStageWidth(), getStageHeight());
		}
		return path;
	}
	
	@Override
	protected void onHeroContact(PhysicsActor actor)
	{
		super.onHeroContact(actor);
		
		if ((actor instanceof Door))
		{
			actor.setPressed(true);
			
			finishLevel();
			return;
		}
	}
	
	@Override
	protected void completeLevel()
	{
		if ((this.levelType == 0) || (this.levelType == 1))
		{
			if (this.state != 1)
				return;
			
			this.state = 4;
			notifyListener(3);
			
			removeActorLater(this.finishActor);
			
			pauseWorld();
			
			this.frontStage.clear();
			addFrontActor(this.fadeImage);
			this.fadeImage.getColor().a = 0.0F;
			this.fadeImage.addAction(Actions.alpha(1, 0.5F));
			
			scheduleTask(0.7F, new Scheduler.Callback()
				{
					@Override
					public void run()
					{
						StageLevel.this.fadeOutStageSounds();
						StageLevel.this.notifyListener(2002);
					}
				});
			
			if (this.levelType == 0)
				PocongGame.saveData.setLevelState(this.levelNumber, 1);
		}
		else
		{
			// Inventory entries 13, 14 and 12 are marked used before the base completion runs.
			this.inventory.markUsed(13);
			this.inventory.markUsed(14);
			this.inventory.markUsed(12);
			
			super.completeLevel();
		}
	}
	
	@Override
	protected void playFrog()
	{
		if ((this.levelType != 0) && (this.levelType != 1))
			super.playFrog();
	}
	
	@Override
	protected void onUnknownObject(MapObject obj)
	{
		Rectangle rect = null;
		
		if ((obj instanceof RectangleMapObject))
			rect = ((RectangleMapObject)obj).getRectangle();
		if (obj.getName().equals("door"))
		{
			if ((this.levelType == 0) || (this.levelType == 1))
			{
				Door door = new Door();
				// rect is null for non-rectangle objects, so a door object must be a rectangle.
				// The door is centered across it, with its bottom on the rectangle's bottom edge.
				door.setPosition(rect.x + rect.width / 2, rect.y + door.getHeight() / 2);
				
				addToWorld(door);
			}
		}
	}
}
