/*
 * A map level that changes only one thing: it sets lives to 8 after the base constructor runs.
 */
package game.level;

public class FastStage extends MapLevel {

	public FastStage(int levelNumber, int worldNumber, int stage) {
		super(levelNumber, worldNumber, stage);
		lives= 8;
	}

}
