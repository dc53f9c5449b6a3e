/*
 * Checks that the kill diary shows the summed kill count for each type and tells its listener when
 * the back key is pressed. Diary2 exposes the text of the labels on the protected main stage so
 * the test can read what the screen shows.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.ScreenFixture;

public class DiaryScreenTest {

    /** The diary with its main stage open to the test. */
    private static class Diary2 extends DiaryScreen {
        /**
         * Collects the text of each Label placed directly on the main stage. Labels nested inside
         * groups are not visited, so only top-level rows can be found this way.
         */
        List<String> texts() {
            List<String> texts = new ArrayList<String>();
            for (Actor actor : mainStage.getActors()) {
                if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
            }
            return texts;
        }
    }

    @Test
    public void diaryShowsTheHuntAndGoesBack() throws Exception {
        PocongGame game = ScreenFixture.start();
        PocongGame.saveData.addKills(1, 4);
        PocongGame.saveData.addKills(1, 3);
        PocongGame.saveData.addKills(3, 2);
        Diary2 diary = new Diary2();
        final int[] notified = new int[1];
        // Only the key of the latest notification is kept. notified[0] stays 0 until the screen
        // sends one.
        diary.setListener((key, value) -> notified[0] = key);
        game.setScreen(diary);

        // The two addKills calls for type 1, with 4 and 3, show up as a single row totalling 7.
        assertTrue(diary.texts().contains("Pocong : 7"));
        assertTrue(diary.texts().contains("Kunti : 2"));
        diary.keyDown(Input.Keys.BACK);
        assertEquals(1, notified[0]);
    }
}
