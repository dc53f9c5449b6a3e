/*
 * A drum that shows a read button and emits event 1 when that button is clicked. showReadButton
 * keeps the button visible for only 0.1 seconds, so a caller must keep calling it to hold the
 * button up. pin and restorePosition save and reapply the drum's position.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DrumSign extends PhysicsActor {

	private ImageButton readButton;

	private boolean pinned = false;
	private float savedX;
	private float savedY;

	private float showTimer;

	public DrumSign() {
		setSize(64, 86);
		setImage(PocongGame.createImage("drum"));

		readButton = PocongGame.createImageButton("read_btn");
		addActor(readButton);
		readButton.setX(-readButton.getWidth() / 2);
		readButton.setY(60);

		setTouchable(Touchable.enabled);
		readButton.setVisible(false);
		
		readButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				emitEvent(1);
			}
		});

		fadeSpeed = 0.3f;
	}
	
	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		if (showTimer > 0) {
			showTimer -= delta;
			if (showTimer <= 0) {
				readButton.setVisible(false);
			}
		}
	}

	public boolean isPinned() {
		return pinned;
	}

	public void restorePosition() {
		setPosition(savedX, savedY);
	}

	public void pin() {
		// Only records the current position; restorePosition returns to it, or to 0,0 if pin was
		// never called.
		pinned = true;
		savedX = getX();
		savedY = getY();
	}

	public void showReadButton() {
		readButton.setVisible(true);
		showTimer = 0.1f;
	}
}
