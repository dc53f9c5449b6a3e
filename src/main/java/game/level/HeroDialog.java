/*
 * Held, collision-free hint overlay of a given size whose conversation dialog shows the hero head
 * image; init is overridden to do nothing.
 */
package game.level;

import app.assets.PocongGame;
import app.ui.dialog.ConversationDialog;

public class HeroDialog extends HintOverlay {
	public HeroDialog(int id, float width, float height) {
		super(id);
		setSize(width, height);
		// The base constructor placed these before the size was known.
		readBtn.setX(-getWidth() / 2);
		handImage.setX(readBtn.getX() + 45);
		ignoreCollision = true;
		setHeld(true);
		dialog = new ConversationDialog(PocongGame.createImage("hero_head"), null);
	}

	@Override
	protected void init() {
	}

	public void showText(int id, String text) {
		String[] lines;
		// Each newline-separated part becomes its own dialog line under the same id; e.g. "a\nb"
		// adds two lines.
		int count = (lines = text.split("\n")).length;

		for (int index = 0; index < count; ++index) {
			String line = lines[index];
			dialog.addLine(id, line, false);
		}

	}
}
