/*
 * Gate that starts at its closed height of 16 with gate_pole_b poles.
 */
package game.level;

public class PoleBGate extends game.level.Gate {
	public PoleBGate(float openHeight) {
		super(openHeight, false);
	}

	@Override
	protected void initPole() {
		super.initPole();
		poleImageName = "gate_pole_b";
	}
}
