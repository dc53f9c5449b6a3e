package app.ui.dialog;

import game.level.LevelScreen;

/**
 * Timer for the hero's owl time left, shown with the owl_timer icon.
 */
public class OwlTimer extends ItemTimer {

	public OwlTimer(LevelScreen game) {
		super(game);
		setIcon("owl_timer");
	}

	@Override
	protected float getTimeLeft() {
		return game.getHero().getOwlTimeLeft();
	}
}
