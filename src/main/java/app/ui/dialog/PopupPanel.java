/*
 * A plain panel of the given size whose background is a nine-patch with 47-pixel borders stretched
 * to fill it; callers add their own content on top.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.PocongGame;

public class PopupPanel extends Group {

	public PopupPanel(float width, float height) {
		setTransform(false);
		setSize(width, height);
		
		NinePatch patch = new NinePatch(PocongGame.findRegion("ivt_bg"), 47, 47, 47, 47);
		Image bg = new Image(patch);
		bg.setSize(getWidth(), getHeight());
		addActor(bg);
	}
}
