/*
 * Reuses the counter's framed background and icon but replaces its number with a health bar over a
 * track and a small "x count" label. setValue takes a percentage and stretches the bar across that
 * share of the track.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.PocongGame;
import app.core.UiUtils;

public class HeroHealth extends CoinCounter {

	private final Label countLabel;
	private Image track, bar;

	public HeroHealth(int count) {
		super("hero_icon", 150);
		// The inherited number label is detached; the health value is drawn by the bar instead.
		label.remove();
		
		track = PocongGame.createImage("hero_health_track");
		addActor(track);
		track.setPosition(50, 10);
		
		NinePatch collBar = new NinePatch(PocongGame.findRegion("hero_health_bar"), 2, 2, 2, 2);
		bar = new Image(collBar);
		bar.setWidth(track.getWidth());
		addActor(bar);
		bar.setPosition(track.getX(), track.getY());
		
		countLabel = UiUtils.createLabel("x " + count, PocongGame.font30, new Color(0xa5a5a5ff));
		addActor(countLabel);
		countLabel.setX(track.getX());
		countLabel.setY(track.getY() + 14);
	}
	
	@Override
	public void setValue(int value) {
		// A value of 0 to 100 maps onto the track: 50 on a track 200 wide gives a bar 100 wide.
		float width = value / 100f * track.getWidth();
		bar.setWidth(width);
		// Below 4 pixels, the width of the nine-patch's two 2-pixel edges, the bar is hidden
		// instead of drawn.
		if (width < 4) {
			bar.setVisible(false);
		} else {
			bar.setVisible(true);
		}
	}
	
	public void setCountText(int count) {
		countLabel.setText("x " + count);
	}
}
