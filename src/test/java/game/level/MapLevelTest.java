/*
 * Checks that moving the hero onto the finish ends a MapLevel for world 2 stage 3. The level must
 * save the clear and the 4 coins, notify key 10 at once, and notify key 3001 only after further
 * frames.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import org.junit.Test;

public class MapLevelTest {

    @Test
    public void stageCompletionIsSavedAndReported() throws Exception {
        MapLevel level = LevelFixture.start(new MapLevel(61, 2, 3));
        assertFalse(PocongGame.saveData.isStageCleared(2, 3));
        level.coins = 4;
        // Puts the hero at the finish's x, keeping its height, so the next frames reach the
        // finish.
        level.hero.setPosition(level.finishActor.getX(), level.hero.getY());
        LevelFixture.run(level, 5);
        assertEquals(4, level.state);
        assertTrue(PocongGame.saveData.isStageCleared(2, 3));
        assertEquals(4, PocongGame.saveData.getCoins());
        assertTrue(LevelFixture.notes.contains(10));
        assertFalse(LevelFixture.notes.contains(3001));
        LevelFixture.run(level, 60);
        assertTrue(LevelFixture.notes.contains(3001));
    }
}
