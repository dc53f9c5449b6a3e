/*
 * A pooled visual effect that shows a half-scale texture centred on its position and returns
 * itself to the pool when its actions finish. Callers set the texture, add actions to the effect,
 * then call play.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;

public class Effect extends Group {

	private boolean playing;
	private Pool pool;
	private Image image;

	public Effect(Pool pool) {
		this.pool = pool;
		setTransform(false);
		image = new Image();
		addActor(image);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (playing) {
			// With no actions left the effect detaches and goes back to the pool, so calling play
			// without queuing any actions frees it on the next act.
			if (getActions().size == 0) {
				playing = false;
				remove();
				pool.free(this);
			}
		}
	}
	
	public void showTexture(String tex) {
		image.setDrawable(new TextureRegionDrawable(PocongGame.findRegion(tex)));
		image.setScale(.5f);
		image.setWidth(image.getWidth() * image.getScaleX());
		image.setHeight(image.getHeight() * image.getScaleY());
		
		image.pack();
		// The half scale applies about the image's centre, so it draws centred on the effect.
		image.setOrigin(Align.center);
		// Placing the image at minus half its size centres it on the group's origin.
		image.setX(-image.getWidth() / 2);
		image.setY(-image.getHeight() / 2);
	}
	
	public void play() {
		playing = true;
	}
}
