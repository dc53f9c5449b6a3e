package game.level;

/**
 * Level 35's boss level: a BossLevel3 on the ordinary level map, whose video help (reward 2,
 * BaseLevel.grantReward) drops a weapon box by the hero.
 */
public class BossLevel extends BossLevel3 {

	public BossLevel(int levelNumber) {
		super(levelNumber);
	}

	public void callHelp() {
		spawnSpecial();
	}
}
