/*
 * Gate that starts at its open height and uses gate_pole_a poles.
 */
package game.level;

public class PoleAGate extends game.level.Gate {
	public PoleAGate(float openHeight) {
		super(openHeight, true);
	}

	@Override
	protected void initPole() {
		super.initPole();
		poleImageName = "gate_pole_a";
	}
}
