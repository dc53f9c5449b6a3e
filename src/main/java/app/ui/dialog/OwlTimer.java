/*
 * Timer that shows the hero's mount health rounded up and removes itself once it reaches zero.
 */
package app.ui.dialog;

import game.level.BaseLevel;

public class OwlTimer extends ItemTimer {

	public OwlTimer(BaseLevel game) {
		super(game);
		setIcon("owl_timer");
	}

	@Override
	protected float getTimeLeft() {
		return game.getHero().getMountHealth();
	}
}
