/*
 * Wraps an image button with a centred count label drawn on top, so callers can poll whether the
 * button is held and change the number shown over it.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.PocongGame;
import app.core.UiUtils;

public class BlastButton extends Group {

	private final ImageButton button;
	private Label countLabel;

	public BlastButton() {
		setTransform(false);
		button = PocongGame.createImageButton("kame_btn");
		addActor(button);
		this.setSize(button.getWidth(), button.getHeight());
		// Only children take touches, and the label is made untouchable below, so every press
		// reaches the button itself.
		this.setTouchable(Touchable.childrenOnly);
		
		countLabel = UiUtils.createLabel("3", PocongGame.font50, new Color(0x2f3930ff));
		addActor(countLabel);
		countLabel.setTouchable(Touchable.disabled);
		countLabel.setX((getWidth() - countLabel.getWidth()) / 2);
		countLabel.setY((getHeight() - countLabel.getHeight()) / 2);
	}
	
	public void setCount(int value) {
		countLabel.setText("" + value);
		countLabel.pack();
		// Only x is recentred; the label keeps the y set in the constructor, which suits text of
		// the same height.
		countLabel.setX((getWidth() - countLabel.getWidth()) / 2);
	}
	
	public boolean isPressed() {
		return button.isPressed();
	}
}
