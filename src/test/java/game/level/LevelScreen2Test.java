/*
 * Runs LevelScreen2 headless through LevelFixture and checks its flow. The hero stays still until
 * the ready overlay receives a GameEvent, and then runs. With no input, the fail dialog is
 * eventually staged, and firing an event on it produces note 1. A second test lowers the private
 * endX before the level is shown, so the end block comes early, and compares the camera bounds
 * with the rightmost wall.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.physics.CameraController;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import java.lang.reflect.Field;
import org.junit.Test;

public class LevelScreen2Test {

    @Test
    public void runsAfterReadyAndEndsWithTheFailDialog() throws Exception {
        LevelFixture.setUp();
        LevelScreen2 level = LevelFixture.show(new LevelScreen2());
        Runner hero = (Runner) LevelFixture.field(level, "hero");
        float x = hero.getX();
        // Half a second more without touching the overlay; the hero's x must stay within 0.01.
        LevelFixture.run(level, 30);
        assertEquals(x, hero.getX(), 0.01f);

        // The ready overlay holds the world until its button is pressed.
        Actor ready = (Actor) LevelFixture.field(level, "readyOverlay");
        ready.fire(new app.event.GameEvent(0));
        LevelFixture.run(level, 60);
        // 60 frames is one second at 1/60 s; moving more than 100 units shows the run has started.
        assertTrue(hero.getX() > x + 100);

        // Never jumping, the hero meets the first gap or wall and the run fails.
        Actor failDialog = (Actor) LevelFixture.field(level, "failDialog");
        // Polls in steps of 10 frames, up to 600 frames (10 s), and stops as soon as the dialog
        // has a stage.
        for (int i = 0; i < 60 && failDialog.getStage() == null; i++) {
            LevelFixture.run(level, 10);
        }
        assertNotNull(failDialog.getStage());
        failDialog.fire(new app.event.GameEvent(7));
        assertTrue(LevelFixture.notes.contains(1));
    }

    @Test
    public void theCameraBoundReachesTheEndBlock() throws Exception {
        LevelFixture.setUp();
        LevelScreen2 level = new LevelScreen2();
        // A short run: the block built after the first one is the end block.
        Field endX = LevelScreen2.class.getDeclaredField("endX");
        endX.setAccessible(true);
        // Written before show, so the value is in place before any block is built.
        endX.setFloat(level, 1000);
        LevelFixture.show(level);
        ((Actor) LevelFixture.field(level, "readyOverlay")).fire(new app.event.GameEvent(0));
        for (int i = 0; i < 60 && (Boolean) LevelFixture.field(level, "spawningWalls"); i++) {
            LevelFixture.run(level, 10);
        }

        float right = 0;
        for (Object wall : (Array<?>) LevelFixture.field(level, "walls")) {
            right = Math.max(right, ((Actor) wall).getRight());
        }
        CameraController camera = (CameraController) LevelFixture.field(level, "cameraControl");
        // The expected width is the rightmost wall edge minus 64; a rightmost edge of 1600 would
        // give 1536.
        assertEquals(right - 64, camera.getBounds().getWidth(), 0.01f);
    }
}
