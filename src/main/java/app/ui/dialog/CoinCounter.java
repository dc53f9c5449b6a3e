/*
 * Shows a number in a framed bar with an icon on the left and the value right-aligned, either set
 * at once or counted up one step per tick. updateValue with animate true only stores the target;
 * act then steps the displayed count toward it, replaying a coin sound, until it is reached.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.PocongGame;
import app.core.UiUtils;

public class CoinCounter extends Group {
	
	protected Label label;
	private boolean animating;
	private float timeLeft;
	private int count, targetCount;
	/**
	 * Seconds between increments, so counting from 10 to 13 takes three ticks, about 0.06 s.
	 */
	private float tickInterval = 0.02f;
	/**
	 * Starts at 0, so the first increment drops it to -1 and plays the sound; after that the sound
	 * plays on every fifth increment.
	 */
	private int tickCount = 0;

	public CoinCounter(String icon, float width) {
		setTransform(false);
		
		NinePatch bg = new NinePatch(PocongGame.findRegion("counter_bg"), 15, 15, 15, 15);
		Image image = new Image(bg);
		image.setSize(width, 54);
		this.setSize(width, 54);
		addActor(image);
		
		Image iconImage = PocongGame.createImage(icon);
		addActor(iconImage);
		iconImage.setY((getHeight() - iconImage.getHeight()) / 2);
		iconImage.setX(6);
		
		label = UiUtils.createLabel("", PocongGame.font40, new Color(0xa6a6a6ff));
		
		addActor(label);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (animating) {
			timeLeft -= delta;
			if (timeLeft < 0) {
				timeLeft = tickInterval;
				// Counting only goes up: a target at or below the current count ends the animation
				// on the next tick with the label unchanged.
				if (count < targetCount) {
					++count;
					label.setText("" + count);
					label.pack();
					label.setY((getHeight() - label.getHeight()) / 2);
					// Keeps a 12-pixel right margin, so the number grows leftward as digits are
					// added.
					label.setX(getWidth() - label.getWidth() - 12);
					--tickCount;
					if (tickCount <= 0) {
						tickCount = 5;
						PocongGame.soundPlayer.play("coin.ogg");
					}
				} else {
					animating = false;
				}
			}
		}
	}
	
	public void setValue(int value) {
		updateValue(value, false);
	}
	
	public void updateValue(int value, boolean animate) {
		if (!animate) {
			count = value;
			label.setText("" + value);
			label.pack();
			label.setY((getHeight() - label.getHeight()) / 2);
			label.setX(getWidth() - label.getWidth() - 12);
		} else {
			// count is left as is, so the animation starts from the value last shown.
			targetCount = value;
		}
		animating = animate;
	}
}
