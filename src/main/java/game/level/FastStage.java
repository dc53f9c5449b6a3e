package game.level;

public class FastStage extends MapLevel {

	public FastStage(int id, int layer, int timeLimit) {
		super(id, layer, timeLimit);
		// This stage always starts with eight lives.
		lives= 8;
	}

}
