/*
 * A door whose two panels slide apart to reveal a gem image. setPrize adds the gem and arms a
 * one-second timer; onFrame then calls openDoors, which slides both panels and the gem 87 units
 * over 0.4 seconds and arms a second timer that ends with setPressed(false). Drawing is clipped to
 * the door's rectangle as captured in setWorld.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import game.items.Gem;

public class Door extends PhysicsActor {

	private Image leftPanel;
	private Image rightPanel;
	private Image prize;

	private Rectangle scissorBounds;
	private Rectangle stageBounds;

	private float openTimer;
	private float closeTimer;

	public Door() {
		ignoreCollision = true;
		setHeld(true);
		setPressed(true);
		setSize(202, 259);

		leftPanel = PocongGame.createImage("door_left");
		addActor(leftPanel);
		leftPanel.setY(-getHeight() / 2);
		leftPanel.setX(-getWidth() / 2);

		rightPanel = PocongGame.createImage("door_right");
		addActor(rightPanel);
		rightPanel.setY(-getHeight() / 2);
		rightPanel.setX(-32.4f);
	}

	private void openDoors() {
		leftPanel.addAction(Actions.moveBy(-87, 0, 0.4f, Interpolation.fade));
		rightPanel.addAction(Actions.moveBy(87, 0, 0.4f, Interpolation.fade));
		prize.addAction(Actions.moveBy(87, 0, 0.4f, Interpolation.fade));
		closeTimer = 0.4f;
	}

	@Override
	protected void drawParts(Batch batch, float alpha) {
		// The clip comes from stageBounds, fixed when setWorld ran, so it does not follow later
		// moves; setWorld with a non-null screen must happen before the first draw.
		ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), stageBounds, scissorBounds);
		ScissorStack.pushScissors(scissorBounds);
		super.drawParts(batch, alpha);
		// Flush so the children are drawn while the scissor is still active.
		batch.flush();
		ScissorStack.popScissors();
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);
		if (screen != null) {
			stageBounds = new Rectangle(getX() - getWidth() / 2, getY() - getHeight() / 2, getWidth(), getHeight());
			scissorBounds = new Rectangle();
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		if (openTimer > 0) {
			openTimer -= delta;
			if (openTimer < 0) {
				openDoors();
			}
		}
		if (closeTimer > 0) {
			closeTimer -= delta;
			if (closeTimer < 0)
				setPressed(false);
		}
	}

	/**
	 * The gem sits 62 right and 116 up from the right panel's corner, so it slides out with that
	 * panel.
	 */
	public void setPrize(Gem prizeGem) {
		prize = PocongGame.createImage(prizeGem.getTextureName());
		addActor(prize);
		prize.setPosition(rightPanel.getX() + 62, rightPanel.getY() + 116);
		openTimer = 1;
	}
}
