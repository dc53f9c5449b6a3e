/*
 * Shows a credits page with a background image, a back button in the top-left and four credit
 * panels in two columns and two rows. Each panel is a CreditRow group whose background image sets
 * its size, with its title and names centred inside it. Going back, by the button or by the BACK
 * or ESCAPE key, reports code 1 to the screen listener and plays the button sound. dispose
 * releases the background texture created in buildScreen, so buildScreen must have run first.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.BaseScreen;
import app.core.UiUtils;

public class CreditsScreen extends BaseScreen {

	private Texture background;
	
	public CreditsScreen() {
	}

	/**
	 * The panel is added to the main layer first and then placed; x and y set its lower-left
	 * corner on the stage.
	 */
	private void addCreditRow(String title, String[] names, float x,
			float y) {
		CreditRow row = new CreditRow(title, names);
		addMainActor(row);
		row.setPosition(x, y);
	}
	
	@Override
	public void dispose() {
		super.dispose();

		background.dispose();
	}
	
	@Override
	protected void buildScreen() {
		
		String pathBg = "bgs/level_bg.jpg";
		
		background = new Texture(Gdx.files.internal(pathBg));
		background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		Image image = new Image(background);
		addBackgroundActor(image, true, false, 10);
		
		final Actor btnBack = PocongGame.createImageButton("out/back_btn");
		addFrontActor(btnBack);
		btnBack.setX(20);
		// Keeps the button's top edge 10 units below the top of the stage.
		btnBack.setY(getStageHeight() - btnBack.getHeight() - 10);
		
		btnBack.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				notifyListener(1);

				PocongGame.soundPlayer.play("button.ogg");
			}
		});

		// The left column starts 113 units from the left edge, and the right column mirrors it at
		// stageWidth - 290 - 113, which is 397 on an 800-wide stage. The top row sits 250 below
		// the top of the stage and the bottom row sits 20 above the bottom.
		float colOffset = 113;
		float rowOffset = getStageHeight() - 250;
		addCreditRow("Programming", new String[] { "Alex Rivers" }, colOffset, rowOffset);

		rowOffset = getStageHeight() - 250;
		addCreditRow("Graphics", new String[] { "Alex Rivers", "Jamie Stone" }, getStageWidth() - 290 - colOffset, 
				rowOffset);

		rowOffset = 20;
		addCreditRow("Music and Sound FX", new String[] { "Casey Brook" }, colOffset, 
				rowOffset);

		rowOffset = 20;
		addCreditRow("Level Design", new String[] { "Casey Brook" }, 
				getStageWidth() - 290 - colOffset, rowOffset);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		
		// Has the same effect as the back button. The key is still passed on to super.keyDown, and
		// its result is what this method returns.
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			notifyListener(1);

			PocongGame.soundPlayer.play("button.ogg");
		}
		
		return super.keyDown(keycode);
	}
	
	private static class CreditRow extends Group {

		public CreditRow(String title, String[] names) {
			setTransform(false);
			
			Actor bar = PocongGame.createImage("out/credit_bg");
			addActor(bar);
			// The panel's size comes from its background image, so that image must be added before
			// the labels are centred.
			setSize(bar.getWidth(), bar.getHeight());
			
			Label titleLabel = UiUtils.createLabel(title, PocongGame.font40, new Color(-1));
			addActor(titleLabel);
			titleLabel.setX((getWidth() - titleLabel.getWidth()) / 2);
			titleLabel.setY(getHeight() - 40);
			
			// A single name sits at y=80. Two names sit at y=100 and y=60, since each later name
			// is placed 40 lower.
			float rowOffset = names.length == 1 ? 20 : 0;
			for (String name : names) {
				Label nameLabel = UiUtils.createLabel(name, PocongGame.font30, new Color(724977663));
				addActor(nameLabel);
				nameLabel.setX((getWidth() - nameLabel.getWidth()) / 2);
				nameLabel.setY(100 - rowOffset);
				rowOffset += 40;
			}
		}
	}
}
