/*
 * Timer showing the hero's remaining mask time and removing itself when it runs out.
 */
package app.ui.dialog;

import game.level.BaseLevel;

public class MaskTimer extends ItemTimer {

	public MaskTimer(BaseLevel game) {
		super(game);
		setIcon("mask_timer");
	}

	@Override
	protected float getTimeLeft() {
		return game.getHero().getMaskTime();
	}
}
