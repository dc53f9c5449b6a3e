/*
 * Shows a scrollable disclaimer over a plain full-screen background and waits for the player to
 * accept or decline it. Declining reports code 2 to the listener at once. Accepting fades out the
 * text and the title, and the scheduled "close" task, handled in onTaskEvent, then reports code 1.
 * Fonts and the background texture are created in buildScreen and freed in dispose, so dispose
 * relies on buildScreen having run.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.BaseScreen;
import app.core.UiUtils;

public class DisclaimerScreen extends BaseScreen {

	private Texture background;
	
	private BitmapFont titleFont;
	private BitmapFont bodyFont;
	
	private Image ghostImage;
	
	public DisclaimerScreen() {
		// Created in the constructor rather than in buildScreen; it only reaches the stage when
		// onTaskEvent receives "ghost".
		ghostImage = PocongGame.createImage("out/pocong_big");
	}
	
	/**
	 * Both fonts get linear filtering on their page texture, so scaled text is smoothed.
	 */
	private void loadFonts() {
		titleFont = new BitmapFont(Gdx.files.internal("fonts/font_renogare_50.fnt"));
		Texture tex = titleFont.getRegion().getTexture();
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		bodyFont = new BitmapFont(Gdx.files.internal("fonts/font_renogare_30.fnt"));
		tex = bodyFont.getRegion().getTexture();
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		titleFont.dispose();
		bodyFont.dispose();
		
		background.dispose();
	}
	
	@Override
	protected void buildScreen() {
		// A 32x32 solid texture drawn as a nine-patch with 2-pixel borders lets one small texture
		// stretch over the whole stage. The pixmap is freed once the texture has been made from
		// it.
		Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
		pixmap.setColor(255);
		pixmap.fillRectangle(0, 0, 32, 32);
		background = new Texture(pixmap);
		pixmap.dispose();
		
		NinePatch patch = new NinePatch(background, 2, 2, 2, 2);
		
		Image image = new Image(patch);
		
		image.setSize(getStageWidth(), getStageHeight());
		addMainActor(image);
		
		// The fonts must exist before the labels and the button style below use them.
		loadFonts();
		
		final Label titleLabel = UiUtils.createLabel("Disclaimer", titleFont, new Color(-67518465));
		addMainActor(titleLabel);
		
		titleLabel.setY(getStageHeight() - titleLabel.getHeight() - 20);
		
		centerHorizontally(titleLabel);
		
		final Group container = new Group();
		String text = "Pocong Hunter adalah sebuah game yang diperuntukkan"
				+ " sebagai hiburan semata. Bukan bertujuan untuk menakut-nakuti, mistis, "
				+ "tahayul, atau yang sejenisnya. Semua karakter dalam game ini adalah"
				+ " fiktif belaka.\n\n" + "Acme Studio " + "sebagai pengembang game,"
				+ " tidak bertanggungjawab atas segala akibat yang ditimbulkan oleh game ini,"
				+ " seperti : kejang-kejang, susah BAB, sariawan, kepala pecah-pecah, TBC,"
				+ " Demam Berdarah dan lain lain.";
		Actor textLabel = UiUtils.createWrappedLabel(
				text, bodyFont, new Color(-67518465), 600);
		// Raising the text by 80 and making the container 80 taller leaves a strip at the bottom,
		// where both buttons sit at y=20.
		textLabel.setY(80);
		container.addActor(textLabel);
		
		container.setSize(textLabel.getWidth(), textLabel.getHeight() + textLabel.getY());
		
		TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
		btnStyle.font = bodyFont;
		btnStyle.fontColor = new Color(-67518465);
		btnStyle.downFontColor = new Color(-67518601);
		
		Actor cancelButton = new TextButton("Tidak Setuju", btnStyle);
		container.addActor(cancelButton);
		
		// Right-aligned with a 60-unit margin, opposite the accept button at x=20.
		cancelButton.setX(container.getWidth() - cancelButton.getWidth() - 60);
		cancelButton.setY(20);
		
		cancelButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				notifyListener(2);
			}
		});
		
		Actor acceptButton = new TextButton("Setuju", btnStyle);
		container.addActor(acceptButton);
		acceptButton.setX(20);
		acceptButton.setY(20);
		
		acceptButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Input is switched off so that neither button can fire again during the fade.
				container.setTouchable(Touchable.disabled);
				
				container.addAction(Actions.alpha(0, 2));
				titleLabel.addAction(Actions.alpha(0, 2));
				
				// The close task fires at 1.75 s, before the 2 s fade ends, so the listener gets
				// code 1 while the text is still faintly visible.
				scheduleDelayedEvent("close", 1.75f);
			}
		});
		
		// create a scroll pane
		final ScrollPane pane = new ScrollPane(container);
		// A fixed viewport 345 units tall, placed directly under the title; text taller than that
		// scrolls inside it.
		pane.setSize(container.getWidth(), 345);
		addMainActor(pane);
		
		centerHorizontally(pane);
		pane.setY(titleLabel.getY() - pane.getHeight());
		
		// A click anywhere on the stage scrolls the pane down by 200 units.
		mainStage.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				pane.setScrollY(pane.getScrollY() + 200);
			}
		});
	}
	
	@Override
	protected void onTaskEvent(String event) {
		// "close" ends the accept flow by reporting code 1.
		if (event.equals("close")) {
			notifyListener(1);
		} else if (event.equals("ghost")) {
			addFrontActor(ghostImage);
			centerHorizontally(ghostImage);
			
			PocongGame.soundPlayer.play("ghost1.ogg");
		}
	}
}
