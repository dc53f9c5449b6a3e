/*
 * Base for the on-screen item timers: a background with an icon on the left and the whole seconds
 * left shown on the right. Subclasses supply getTimeLeft; act polls it, refreshes the label at
 * most every half second, and removes the timer from its parent once the time runs out.
 */
package app.ui.dialog;

import game.level.BaseLevel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.PocongGame;
import app.core.UiUtils;

public abstract class ItemTimer extends Group {

	protected Label label;
	protected final BaseLevel game;
	private float refreshTimer;
	/**
	 * Starts at 0, so a first reading of 0 leaves the initial "0" label untouched.
	 */
	private int lastShown;
	private Image icon;

	public ItemTimer(BaseLevel game) {
		this.game = game;
		setTransform(false);
		
		Image timerImage = PocongGame.createImage("item_timer_bg");
		addActor(timerImage);
		this.setSize(timerImage.getWidth(), timerImage.getHeight());
		
		label = UiUtils.createLabel("0", PocongGame.font40, new Color(0xa11c21ff));
		
		addActor(label);
		label.setY((getHeight() - label.getHeight()) / 2);
		label.setX(getWidth() - label.getWidth() - 20);
		
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (getTimeLeft() <= 0) {
			remove();
		} else {
			refreshTimer -= delta;
	        if (refreshTimer < 0) {
	            refreshTimer = 0.5f;
	            // Rounded up so the label reaches 0 only when the time is gone: 2.3 seconds shows
	            // 3.
	            int currentSec = (int) Math.ceil(getTimeLeft());
	            // The label is rebuilt only when the shown second changes.
	            if (currentSec != lastShown) {
	                updateLabel(currentSec);
	                lastShown = currentSec;
	            }
	        }
		}
	}
	
	protected void setIcon(String img) {
		if (icon != null) {
			// A previous icon is removed before the new one is added, so repeated calls keep just
			// one.
			removeActor(icon);
		}
		
		icon = PocongGame.createImage(img);
		addActor(icon);
		icon.setX(7);
		icon.setY((getHeight() - icon.getHeight()) / 2);
	}
	
	protected abstract float getTimeLeft();

	protected void updateLabel(int value) {
		label.setText("" + value);
		label.pack();
		label.setX(getWidth() - label.getWidth() - 10);
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			// Zeroing the refresh timer makes the first act after being added refresh the label at
			// once rather than half a second later.
			refreshTimer = 0;
		}
	}
	
}
