/*
 * Modal popup group covering the whole stage. The order of addActor calls sets the layers: an
 * empty dimmer first, then the panel centred on it, then the close button, the text labels and the
 * play button, each drawn and hit-tested above the actors added before it. The text lines stack
 * downward from 100 below the panel's top and skip any line with nothing to show. Both buttons
 * report by firing a GameEvent on this group.
 */
package game.map;

import app.assets.PocongGame;
import app.core.UiUtils;
import app.event.GameEvent;
import app.ui.dialog.PopupPanel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Full-stage popup for a map node: its world name, level label and saved score, a play button
 * firing GameEvent(1) and a close button firing GameEvent(0).
 */
public class LevelPopup extends Group {

	public LevelPopup(float width, float height, MapScreen.LevelNode node) {
		// With transform off, children draw without a transform matrix flush; this holds only
		// while the group is not scaled or rotated.
		setTransform(false);
		setSize(width, height);
		// Takes the taps outside the panel so they never reach the map.
		Actor dimmer = new Actor();
		dimmer.setSize(width, height);
		addActor(dimmer);

		PopupPanel panel = new PopupPanel(450, 340);
		addActor(panel);
		panel.setPosition((width - panel.getWidth()) / 2, (height - panel.getHeight()) / 2);

		Actor closeButton = PocongGame.createImageButton("ivt_close_btn");
		addActor(closeButton);
		// The close button sits 50 in from the panel's top-right corner.
		closeButton.setPosition(panel.getRight() - 50, panel.getTop() - 50);
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fire(new GameEvent(0));
			}
		});

		float y = panel.getTop() - 100;
		if (node.getWorldName() != null) {
			y = addCentred(node.getWorldName(), PocongGame.font40, panel, y);
		}
		// The bridge node has no level label.
		if (node.getLevelLabel() != null) {
			y = addCentred(node.getLevelLabel(), PocongGame.font30, panel, y);
		}
		// The score line appears only for a positive score, so 0 shows nothing; its returned y is
		// not needed, since no text follows.
		if (node.getScore() > 0) {
			addCentred("Score : " + node.getScore(), PocongGame.font30, panel, y);
		}

		Actor playButton = PocongGame.createImageButton("out/play_btn");
		addActor(playButton);
		// The play button is centred across the panel, 30 above its bottom edge.
		playButton.setPosition(panel.getX() + (panel.getWidth() - playButton.getWidth()) / 2, panel.getY() + 30);
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fire(new GameEvent(1));
			}
		});
	}

	/**
	 * Centres the label across the panel at y and returns the y for the next line, its height plus
	 * 10 lower: y 300 with a label 36 high gives 254.
	 */
	private float addCentred(String text, BitmapFont font, Actor panel, float y) {
		Label label = UiUtils.createLabel(text, font, new Color(0x444021ff));
		addActor(label);
		label.setPosition(panel.getX() + (panel.getWidth() - label.getWidth()) / 2, y);
		return y - label.getHeight() - 10;
	}
}
