/*
 * A level that loads tiled/level_kingN.tmx and turns map objects named gate2 into a LockedGate,
 * keeping the last one built in gate.
 */
package game.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

public class KingLevel extends BaseLevel
{
	private Gate gate;
	
	public KingLevel(int levelNumber)
	{
		super(levelNumber);
	}
	
	@Override
	protected String levelPath(int levelNumber)
	{
		return "tiled/level_king" + levelNumber + ".tmx";
	}
	
	@Override
	protected void applyDebugBackground() {}
	
	@Override
	protected void onUnknownObject(MapObject obj)
	{
		// rect stays null for non-rectangle objects, so a gate2 object must be a rectangle.
		Rectangle rect = null;
		
		if ((obj instanceof RectangleMapObject))
			rect = ((RectangleMapObject)obj).getRectangle();
		if (obj.getName().equals("gate2"))
		{
			// The closed property must exist; any value whose text is not exactly true leaves the
			// gate open.
			boolean closed = obj.getProperties().get("closed").toString().equals("true");
			
			LockedGate gate = new LockedGate(rect.height, 0, closed);
			// Centers the gate across the rectangle, with its bottom on the rectangle's bottom
			// edge.
			gate.setX(rect.x + rect.width / 2);
			gate.setY(rect.y + gate.getHeight() / 2);
			addBody(gate, false);
			this.gate = gate;
		}
	}
}
