/*
 * Held, collision-free area with a read button that fades in while showButton keeps being called
 * and emits event 1 when clicked. The button starts transparent and untouchable, and fadeTimer
 * links showButton to onFrame.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ReadPrompt extends PhysicsActor {
	private float fadeTimer;
	public int textId;
	private ImageButton readButton;

	public ReadPrompt(int textId, float width, float height) {
		this.textId = textId;
		ignoreCollision = true;
		setHeld(true);
		setSize(width, height);
		cullPadding = 150.0f;
		readButton = PocongGame.createImageButton("read_btn");
		addActor(readButton);
		readButton.setX(-readButton.getWidth() / 2.0f);
		readButton.setY(getTop());
		readButton.getColor().a = 0.0f;
		readButton.setTouchable(Touchable.disabled);
		setTouchable(Touchable.enabled);
		readButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ReadPrompt.this.emitEvent(1);
			}
		});
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		// hides the button once showButton() stops being called
		if (fadeTimer > 0.0f && (fadeTimer = fadeTimer - delta) < 0.0f) {
			readButton.addAction(Actions.alpha(0.0f, 0.3f));
			readButton.setTouchable(Touchable.disabled);
		}
	}

	public void showButton() {
		// The fade-in starts only when the timer has run out, so repeated calls don't restart it;
		// each call resets the timer to 0.1 s, e.g. calls at 60 fps keep it above about 0.08.
		if (fadeTimer <= 0.0f) {
			readButton.addAction(Actions.alpha(1.0f, 0.3f));
			readButton.setTouchable(Touchable.enabled);
		}
		fadeTimer = 0.1f;
	}
}
