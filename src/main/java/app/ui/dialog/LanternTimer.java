/*
 * Timer showing the hero's lamp time, with an icon chosen by the lantern level.
 */
package app.ui.dialog;

import game.level.BaseLevel;

public class LanternTimer extends ItemTimer {

	public LanternTimer(BaseLevel game) {
		super(game);
		setIcon("lantern");
	}

	@Override
	protected float getTimeLeft() {
		return game.getHero().getLampTime();
	}

	public void setLevel(int level) {
		// Levels other than 1 and 2 keep the current icon.
		if (level == 1) {
			setIcon("lantern");
		} else if (level == 2) {
			setIcon("lantern2");
		}
	}
}
