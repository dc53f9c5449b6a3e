/*
 * Puts a resume button right of centre and a quit button left of it, both vertically centred, and
 * adds both to the inherited buttons list. Clicks become GameEvents fired on the menu itself, so
 * an ActionListener on the menu receives them while listeners on its parents refuse them.
 */
package app.ui.dialog;

import app.assets.PocongGame;
import app.event.GameEvent;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The pause menu over the level: resume fires GameEvent(1), quit fires GameEvent(2).
 */
public class PauseMenu extends Dialog {

	public PauseMenu(float width, float height) {
		super(width, height);
	}

	@Override
	protected void init() {
		ImageButton resumeButton = PocongGame.createImageButton("out/resume_btn");
		addActor(resumeButton);
		resumeButton.setX(getWidth() / 2 + 50);
		resumeButton.setY((getHeight() - resumeButton.getHeight()) / 2);
		buttons.add(resumeButton);
		resumeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PocongGame.soundPlayer.play("button.ogg");
				// Resume goes through dismiss, so a click and the BACK action fire the same event
				// 1.
				dismiss();
			}
		});

		ImageButton quitButton = PocongGame.createImageButton("out/quit_btn");
		addActor(quitButton);
		quitButton.setX(getWidth() / 2 - quitButton.getWidth() - 50);
		quitButton.setY((getHeight() - quitButton.getHeight()) / 2);
		buttons.add(quitButton);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PocongGame.soundPlayer.play("button.ogg");
				// This fire belongs to the menu, not the button, so the event's target is the
				// menu.
				fire(new GameEvent(2));
			}
		});
	}

	/**
	 * The BACK action while paused: resumes, as the resume button does.
	 */
	public void dismiss() {
		fire(new GameEvent(1));
	}
}
