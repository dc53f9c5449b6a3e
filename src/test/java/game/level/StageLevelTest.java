/*
 * Runs a StageLevel subclass for stage 61 on a fixed test map. It checks that reaching the finish
 * stores level state 1, notifies key 2002 and does not notify key 10.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import org.junit.Test;

public class StageLevelTest {

    /** A step level of stage 61 on the test stage map. */
    static class TestStage extends StageLevel {
        TestStage() {
            super(61);
        }

        @Override
        protected String levelPath(int levelNumber) {
            // The parent's path is computed but discarded; every level number maps to
            // testmaps/stage.tmx.
            super.levelPath(levelNumber);
            return "testmaps/stage.tmx";
        }
    }

    @Test
    public void finishEndsTheStageAndRecordsTypeZero() throws Exception {
        LevelFixture.setUp();
        StageLevel level = LevelFixture.show(new TestStage());
        level.hero.setPosition(level.finishActor.getX(), level.hero.getY());
        // 50 frames at 1/60 s let the finish be handled before the saved state is read.
        LevelFixture.run(level, 50);
        assertEquals(1, PocongGame.saveData.getLevelState(61));
        assertTrue(LevelFixture.notes.contains(2002));
        assertFalse(LevelFixture.notes.contains(10));
    }
}
