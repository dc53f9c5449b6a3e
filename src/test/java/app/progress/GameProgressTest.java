/*
 * Checks that a flagged progress message is returned only while its flag is set in the save data.
 * It also checks that a number with no message gives null.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.assets.PocongGame;
import org.junit.Test;
import testutil.ScreenFixture;

public class GameProgressTest {

    @Test
    public void clearedMessageIsNotGivenUntilSetAgain() throws Exception {
        ScreenFixture.start();
        GameProgress progress = new GameProgress();
        // The language is chosen before the first lookup because the returned text comes from the
        // localizer.
        PocongGame.localizer.setLanguage(1);
        assertEquals("id 2008", progress.getString(1008));
        // Clearing the flag is enough to make the same lookup give null. Setting it again brings
        // the text back.
        PocongGame.saveData.clearFlag(1008);
        assertNull(progress.getString(1008));
        PocongGame.saveData.setFlag(1008);
        assertEquals("id 2008", progress.getString(1008));
        // A level without an intro has none.
        assertNull(progress.getString(7));
    }
}
