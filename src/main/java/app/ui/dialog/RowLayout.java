/*
 * Lays its children out in one row centred across its width, 10 pixels apart and 20 up, recomputed
 * whenever a child is added or removed.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RowLayout extends Group {

	public RowLayout(float width) {
		setTransform(false);
		setWidth(width);
	}
	
	@Override
	protected void childrenChanged() {
		super.childrenChanged();
		
		float total = 0;
		for (Actor a : getChildren()) {
			total += a.getWidth();
		}
		// Gaps number one fewer than children: widths 50 and 70 in a 200-wide row total 130, so
		// they start at 35 and 95.
		total += (getChildren().size - 1) * 10;
		float x = (getWidth() - total) / 2;
		for (Actor a : getChildren()) {
			a.setX(x);
			a.setY(20);
			x += a.getWidth() + 10;
		}
	}
}
