/*
 * Builds and drives a level inside a headless game for the level tests. setUp prepares the shared
 * game, the frame buffer, the atlas regions and a fresh progress object. start or show then attach
 * a listener that records every notified key in notes, make the level the current screen and
 * render it for 90 frames. Tests step further with run, read private state through field, and
 * press HUD controls with click or touch. game and notes are static and shared across tests, so
 * setUp must run before each test to reset them.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.BufferedActor;
import app.physics.WorldScreen;
import app.progress.GameProgress;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import testutil.ScreenFixture;

/**
 * A level on the small test map (testmaps/small.tmx: ground, hero at x 132, coin at 316, food at
 * 466, checkpoint at 632, spike at 877, finish at 1132), started as the game starts one and run frame by frame.
 */
final class LevelFixture {
    static PocongGame game;
    static final List<Integer> notes = new ArrayList<Integer>();

    private LevelFixture() {}

    /**
     * setUp runs first, and tmxPath is set before show, so the level is shown on the small test
     * map rather than its own.
     */
    static <T extends BaseLevel> T start(T level) throws Exception {
        setUp();
        level.tmxPath = "testmaps/small.tmx";
        return show(level);
    }

    /** The game's shared state; run before making a level that loads animations in its constructor. */
    static void setUp() throws Exception {
        game = ScreenFixture.start();
        BufferedActor.initFrameBuffer(64, 64);
        // Regions big enough for every animation sheet the level splits (the largest frame is 250 wide).
        ScreenFixture.useAtlasOf(256);
        PocongGame.gameProgress = new GameProgress();
        notes.clear();
        // Buttons read as released as soon as they are let go, whatever the real time.
        ClickListener.visualPressedDuration = 0;
    }

    /** Shows the level as the game does and runs it 1.5 s, past the start delay. */
    static <T extends WorldScreen> T show(T level) {
        // Only the key of each notification is kept and the value is dropped, so tests check notes
        // by key, e.g. contains(10).
        level.setListener((key, value) -> notes.add(key));
        game.setScreen(level);
        // 90 frames of 1/60 s give the 1.5 s.
        run(level, 90);
        return level;
    }

    static void run(WorldScreen level, int frames) {
        for (int i = 0; i < frames; i++) {
            // A fixed step of 1/60 s, whatever the real time, so 60 frames always advance the
            // level by exactly one second.
            level.render(1 / 60f);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // getDeclaredField sees only the fields of that exact class, so the loop climbs the
        // superclasses; a field declared in BaseLevel is found on a later pass. Once the chain
        // runs out past Object, the NoSuchFieldException is rethrown.
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** A tap: press and release at the middle of a control. */
    static void click(Actor control) {
        touch(control, control.getWidth() / 2, control.getHeight() / 2, true);
        touch(control, control.getWidth() / 2, control.getHeight() / 2, false);
    }

    /** Presses (or releases) a HUD control at a point of its own. */
    static void touch(Actor control, float x, float y, boolean down) {
        InputEvent event = new InputEvent();
        event.setType(down ? InputEvent.Type.touchDown : InputEvent.Type.touchUp);
        event.setStage(control.getStage());
        // The event carries stage coordinates while x and y are local to the control, so the point
        // is converted first.
        Vector2 at = control.localToStageCoordinates(new Vector2(x, y));
        event.setStageX(at.x);
        event.setStageY(at.y);
        control.fire(event);
    }
}
