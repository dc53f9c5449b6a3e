/*
 * Turns touches on a 200-wide pad into a left, right or no direction that game code polls through
 * isLeft and isRight. The listener sets the direction on touch-down and on every drag, and clears
 * it on touch-up; the half being held is dimmed to half alpha as feedback.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.PocongGame;

public class ControlPad extends Group {
	
	private Image leftHighlight, rightHighlight;
	// -1 while the left half is held, 1 for the right half, 0 when released
	private int direction = 0;

	public ControlPad() {
		setTransform(false);
		
		leftHighlight = PocongGame.createImage("pad_left");
		addActor(leftHighlight);
		setSize(200, leftHighlight.getHeight());
		
		// The right half reuses the left graphic mirrored horizontally, placed flush with the
		// pad's right edge.
		TextureRegion tr = new TextureRegion(PocongGame.findRegion("pad_left"));
		tr.flip(true, false);
		
		rightHighlight = new Image(tr);
		addActor(rightHighlight);
		rightHighlight.setX(getWidth() - rightHighlight.getWidth());
		
		this.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				updateDirection(x, y);
				// Passing on to ClickListener keeps its press tracking for this touch, which the
				// later drag and up handling depends on.
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				updateDirection(x, y);
				super.touchDragged(event, x, y, pointer);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				leftHighlight.setColor(1, 1, 1, 1);
				rightHighlight.setColor(1, 1, 1, 1);
				
				direction = 0;
				
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}

	private void updateDirection(float x, float y) {
		// The split is at half the width, 100; x is in the pad's own coordinates, so a drag past
		// either edge still counts as the nearer side, e.g. x = -20 gives left.
		if (x < getWidth() / 2) {
			leftHighlight.setColor(1, 1, 1, .5f);
			rightHighlight.setColor(1, 1, 1, 1);
			direction = -1;
		} else {
			leftHighlight.setColor(1, 1, 1, 1);
			rightHighlight.setColor(1, 1, 1, .5f);
			direction = 1;
		}
	}
	
	public boolean isLeft() {
		return direction == -1;
	}
	
	public boolean isRight() {
		return direction == 1;
	}
}
