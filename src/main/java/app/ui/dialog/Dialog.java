/*
 * Base for dialogs: a stretched nine-patch background sized to the dialog, an optional centred
 * title image, and a list of buttons that fade in over half a second when the dialog joins a stage
 * and fade out when it leaves. Subclasses build their content in init and add buttons to the list
 * to share the fades.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;

import app.assets.PocongGame;

public abstract class Dialog extends Group {
	protected Array<ImageButton> buttons = new Array<ImageButton>();
	protected Image background, titleImage;

	public Dialog(float width, float height) {
		setTransform(false);
		setSize(width, height);
		NinePatch bg = new NinePatch(PocongGame.findRegion("out/dialog_bg"), 2, 2, 2, 2);
		background = new Image(bg);
		background.setSize(width, height);
		addActor(background);
		// init runs inside this constructor, before a subclass's own field initializers, so it
		// must not rely on them, and fields it assigns must have no initializer or they would be
		// overwritten.
		init();
	}
	
	private void fadeIn() {
		if (titleImage != null) {
			titleImage.setColor(1, 1, 1, 0);
			titleImage.addAction(Actions.alpha(1, 0.5f));
		}
		for (ImageButton ib : buttons) {
			ib.setColor(1, 1, 1, 0);
			ib.addAction(Actions.alpha(1, 0.5f));
		}
	}

	private void hide() {
		if (titleImage != null) {
			titleImage.addAction(Actions.alpha(0, 0.5f));
		}
		for (ImageButton ib : buttons) {
			ib.addAction(Actions.alpha(0, 0.5f));
		}
	}
	
	protected void setTitle(String name) {
		titleImage = PocongGame.createImage(name);
		addActor(titleImage);
		// Centred horizontally and placed 35 pixels below the top edge.
		titleImage.setX((getWidth() - titleImage.getWidth()) / 2);
		titleImage.setY(getHeight() - titleImage.getHeight() - 35);
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The stage becomes null when the dialog is removed.
		if (stage != null) {
			fadeIn();
		} else {
			hide();
		}
	}
	
	protected abstract void init();
}
