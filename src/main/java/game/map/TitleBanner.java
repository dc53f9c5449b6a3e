/*
 * Scrolling ticker group. The constructor lays the texts end to end in a strip with gaps of 80 and
 * adds up the strip's width. act moves the shared offset at 60 per second and places the strip
 * from it. draw clips to viewArea with a scissor when an area is set, and draws without clipping
 * otherwise.
 */
package game.map;

import app.assets.PocongGame;
import app.core.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

/**
 * News ticker: the news texts in one line scrolling right to left, drawn only inside the view
 * area (stage coordinates). The offset is static, so the ticker goes on where it was when the map
 * is opened again.
 */
public class TitleBanner extends Group {
	/**
	 * Static, so every instance shares it, and each live banner's act adds to it every frame.
	 */
	public static float scrollOffset;

	private static final float SPEED = 60;
	private static final float GAP = 80;

	private Group strip = new Group();
	private float stripWidth;
	private Rectangle viewArea;
	private Rectangle scissorBounds = new Rectangle();

	public TitleBanner(Array newsItems, float width) {
		// Disabled for touch, so taps pass through to whatever lies under the banner.
		setTouchable(Touchable.disabled);
		Image bg = new Image(new NinePatch(PocongGame.findRegion("counter_bg"), 15, 15, 15, 15));
		bg.setSize(width, 40);
		addActor(bg);
		setSize(width, bg.getHeight());

		addActor(strip);
		for (Object text : newsItems) {
			Label label = UiUtils.createLabel((String) text, PocongGame.font28, new Color(0xFEFBD6FF));
			strip.addActor(label);
			label.setX(stripWidth);
			label.setY((getHeight() - label.getHeight()) / 2);
			// After the loop stripWidth includes a gap after the last text: texts 200 and 300 wide
			// give 660.
			stripWidth += label.getWidth() + GAP;
		}
		placeStrip();
	}

	public void setViewArea(Rectangle area) {
		viewArea = area;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The texts enter at the right edge and start again once the last one has left.
		scrollOffset += SPEED * delta;
		// Wraps once the strip has moved the banner's width plus its own width, so the last text
		// is past the left edge: width 480 with a strip of 660 wraps above 1140.
		if (scrollOffset > getWidth() + stripWidth) {
			scrollOffset = 0;
		}
		placeStrip();
	}

	private void placeStrip() {
		// Offset 0 puts the strip's left end at the banner's right edge, and the strip moves left
		// as the offset grows.
		strip.setX(getWidth() - scrollOffset);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (viewArea == null) {
			super.draw(batch, parentAlpha);
			return;
		}
		// Flushing before the push keeps sprites already batched out of the clip; the flush after
		// drawing makes this group's sprites render while the clip is still active.
		batch.flush();
		// Turns viewArea from stage coordinates into screen scissor bounds, using the stage camera
		// and the batch's current transform.
		ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), viewArea, scissorBounds);
		// pushScissors returns false for an empty area, and then nothing is drawn.
		if (ScissorStack.pushScissors(scissorBounds)) {
			super.draw(batch, parentAlpha);
			batch.flush();
			ScissorStack.popScissors();
		}
	}
}
