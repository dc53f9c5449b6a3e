/*
 * Mirrored SpikeTrap that hits only heroes whose right edge passes its own.
 */
package game.level;

public class FlippedSpikeTrap extends SpikeTrap {
	public FlippedSpikeTrap() {
		setScaleX(-1.0f);
	}

	@Override
	protected boolean canHit(Hero hero) {
		return hero.getRight() > getRight();
	}
}
