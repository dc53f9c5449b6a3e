/*
 * Taps the Indonesia flag in a SettingsDialog and checks that the localizer switches language and
 * that the choice survives a new SaveData.
 */
package app.assets;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import org.junit.Test;
import testutil.ScreenFixture;

public class SettingsDialogTest {

    /**
     * Fires touchDown then touchUp directly on the actor without hit testing, at one unit inside
     * its position in its parent. The press lands on the actor even if something covers it.
     */
    private static void click(Stage stage, Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(stage);
            event.setStageX(actor.getX() + 1);
            event.setStageY(actor.getY() + 1);
            actor.fire(event);
        }
    }

    @Test
    public void languageChoiceIsSavedAndTextsFollowIt() throws Exception {
        ScreenFixture.start();
        PocongGame.saveData.setLang(0);
        PocongGame.localizer.setLanguage(0);
        Stage stage = new Stage(new ScreenViewport(), new SpriteBatch());
        SettingsDialog dialog = new SettingsDialog(800, 480);
        stage.addActor(dialog);

        // The flags follow the close button: Indonesia, Malay, English.
        ImageButton indonesia = null;
        int buttons = 0;
        for (Actor child : dialog.getChildren()) {
            // Counting ImageButtons in child order, the second one is the Indonesia flag.
            if (child instanceof ImageButton && ++buttons == 2) indonesia = (ImageButton) child;
        }
        click(stage, indonesia);

        assertEquals(1, PocongGame.localizer.getLanguage());
        // Key 4 now resolves from the language 1 texts.
        assertEquals("id 4", PocongGame.localizer.getString(4));
        PocongGame.saveData.flush();
        // A new SaveData reads back the flushed value rather than the one held in memory.
        assertEquals(1, new SaveData().getLang());
    }
}
