/*
 * Drives the whole game headlessly, from launch through its real screens. boot writes a fresh
 * save, wraps GL, and builds the game around a DesktopLauncher subclass that records every event,
 * message and count into said. It then steps frames until loading ends. Each test then taps at
 * stage points, steps frames, and asserts on the current screen, the save data and the recorded
 * platform calls. tap, touch, stage and find all read the screen that is current at that moment,
 * so every test must call boot before any of them.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.desktop.DesktopLauncher;
import app.event.GameEvent;
import app.loading.LoadingScreen;
import app.ui.dialog.AnnouncementDialog;
import app.ui.dialog.ControlPad;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.level.BaseLevel;
import game.level.BossLevel3;
import game.map.MapScreen;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import testutil.GlStub;

/**
 * The game as the launcher starts it: create(), the real assets loading, then taps where a player
 * taps (stage coordinates, 800x480, origin bottom left), one frame being 1/60 s, after the
 * launcher's posted runnables, as the application loop runs them.
 */
public class GameStartTest {
    /**
     * Platform calls as "event x", "message x" or "count n"; tests only ask whether an entry is
     * present, so order and repeats do not matter.
     */
    private final List<String> said = new ArrayList<String>();
    /** Save entries (with their check entries) written before create(). */
    private final Map<String, Integer> saved = new LinkedHashMap<String, Integer>();
    /**
     * Set by boot; step, tap and stage all read the current screen through it, so they fail with a
     * NullPointerException before boot.
     */
    private PocongGame game;

    @Test
    public void firstRunGoesFromLoadingThroughLanguageAndMenuToTheMap() throws Exception {
        // -1 writes no lang1 entry, so loading ends on the language menu instead of the main menu.
        boot(-1);
        assertTrue(game.getScreen() instanceof LanguageMenuScreen);

        tap(640, 240); // English
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // Choosing English stores language 0, the same value the other tests pass to boot.
        assertEquals(0, PocongGame.saveData.getLang());
        assertTrue(said.contains("event lang_EN"));

        openTheMap();
        assertTrue(game.getScreen() instanceof MapScreen);
        assertTrue(said.contains("message level_map"));
    }

    @Test
    public void aLevelStartedFromTheMapIsPlayedToTheEndAndBackOnTheMap() throws Exception {
        // A saved language 0 skips the language menu, so loading ends on the main menu.
        boot(0);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        openTheMap();
        startFromTheMap(1);
        assertTrue(game.getScreen() instanceof BaseLevel);
        assertTrue(said.contains("message level 1"));
        // The first start shows the level's intro, after the level's 1 s start; closing it starts the level.
        step(60);
        // -1 matches any actor of the class without reading a levelId field.
        assertTrue(find(stage("frontStage").getRoot(), AnnouncementDialog.class.getName(), -1) != null);
        tap(400, 240);

        // Right held on the pad, attack tapped now and then, until the finish is reached.
        step(90);
        // The pad has a parent, so touch treats (180, 30) as a point inside the pad rather than as
        // a stage point.
        Actor pad = find(stage("frontStage").getRoot(), ControlPad.class.getName(), -1);
        // Only touchDown is sent, so the pad stays held for the whole loop below.
        touch(pad, 180, 30, InputEvent.Type.touchDown);
        // The loop allows at most 3600 frames, one minute at 1/60 s, and stops as soon as the
        // success event is recorded.
        for (int i = 0; i < 3600 && !said.contains("event level 1 success"); i++) {
            // Every 30 frames, attack is pressed at stage point (616, 58) on the front stage root
            // and let go 5 frames later.
            if (i % 30 == 0) touch(stage("frontStage").getRoot(), 616, 58, InputEvent.Type.touchDown);
            if (i % 30 == 5) touch(stage("frontStage").getRoot(), 616, 58, InputEvent.Type.touchUp);
            step(1);
        }
        assertTrue(said.contains("event level 1 success"));

        step(600); // the tally counts up
        tap(400, 92); // resume
        step(10);
        assertTrue(game.getScreen() instanceof MapScreen);
        // Finishing level 1 raises the saved best progress to 2.
        assertEquals(2, PocongGame.saveData.getPrg());

        // A second start of level 1 shows no intro.
        startFromTheMap(1);
        step(60);
        assertTrue(game.getScreen() instanceof BaseLevel);
        assertEquals(null, find(stage("frontStage").getRoot(), AnnouncementDialog.class.getName(), -1));
    }

    @Test
    public void bossOneHelpVideoDropsAWeaponBox() throws Exception {
        // Best level 11 opens boss 1; five failures there bring its helper.
        saved.put("prg", 11);
        saved.put("currct", GameConfig.helpAfterFailures);
        // boot also writes a check entry for each key, with "q" added to the name and the value
        // times 17, so prg 11 goes in beside prgq 187.
        boot(0);
        openTheMap();
        startFromTheMap(1001);
        assertTrue(game.getScreen() instanceof BossLevel3);

        // The helper's offer taken: the ad stand-in grants the video and a weapon box drops.
        find(stage("mainStage").getRoot(), "game.level.KameseninNpc", -1).fire(new GameEvent(2));
        // Two frames let the runnables posted by the launcher and the screen's reaction run.
        step(2);
        assertTrue(said.contains("count 15"));
        assertTrue(find(stage("mainStage").getRoot(), "game.level.WeaponBox", -1) != null);
    }

    @Test
    public void theBatIsOfferedOnTheFurthestLevelUntilItIsFinished() throws Exception {
        // Best level 13, boss 1 beaten.
        saved.put("prg", 13);
        saved.put("bprg", 1);
        boot(0);
        openTheMap();
        startFromTheMap(13);
        step(60); // the level loads after its 1 s start

        // The offer's yes: the ad stand-in grants the video, and a helper bat joins the hero.
        find(stage("mainStage").getRoot(), "app.bat.BatOffer", -1).fire(new GameEvent(2));
        step(2);
        assertTrue(said.contains("count 15"));
        assertTrue(said.contains("event get_reward_bat"));
        assertTrue(PocongGame.saveData.isBatActive());
        assertTrue(find(stage("mainStage").getRoot(), "app.bat.HelperBat", -1) != null);

        // completeLevel is not public, so it is reached by reflection on the current screen.
        java.lang.reflect.Method complete = BaseLevel.class.getDeclaredMethod("completeLevel");
        complete.setAccessible(true);
        complete.invoke(game.getScreen());
        assertEquals(false, PocongGame.saveData.isBatActive());
    }

    @Test
    public void aSocialGiftRowPaysOnceThroughTheLauncher() throws Exception {
        boot(0);
        openTheMap();
        tap(509, 47); // the map's gift button
        step(10);
        // The first TextButton2 found under the main stage root, searched depth first, is taken as
        // the gift row's button.
        Actor like = find(stage("mainStage").getRoot(), TextButton2.class.getName(), -1);
        // The button's centre is converted to stage coordinates so that tap hits it wherever the
        // dialog lays it out.
        Vector2 at = like.localToStageCoordinates(new Vector2(like.getWidth() / 2, like.getHeight() / 2));
        tap(at.x, at.y);
        step(2);
        assertTrue(said.contains("count 11"));
        assertEquals(100, PocongGame.saveData.getCoins());
        // A second refresh leaves the coins at 100, showing the gift is not paid again.
        game.refreshReward();
        assertEquals(100, PocongGame.saveData.getCoins());
    }

    @Test
    public void theMenuShowsMoreGamesAndCreditsByTheirOwnSettings() throws Exception {
        // GameConfig flags are static and outlive this test, so the finally block puts both back
        // to true.
        GameConfig.moreGamesEnabled = false;
        try {
            boot(0);
            step(180);
            tap(400, 117); // credits, in the place of the hidden more games
            step(40);
            assertTrue(game.getScreen() instanceof CreditsScreen);

            GameConfig.moreGamesEnabled = true;
            GameConfig.creditsEnabled = false;
            ((app.core.BaseScreen) game.getScreen()).keyDown(Input.Keys.ESCAPE);
            step(180);
            // hit returning null means no touchable actor sits where the credits button would be.
            assertEquals(null, stage("mainStage").hit(400, 62, true)); // no credits
            tap(400, 132); // more games
            assertTrue(said.contains("count 26"));
        } finally {
            GameConfig.moreGamesEnabled = true;
            GameConfig.creditsEnabled = true;
        }
    }

    /** A fresh save ("pcng" cleared; lang >= 0 as a saved language), then create() and loading. */
    private void boot(int lang) throws Exception {
        GlStub.headless();
        // The stub GL reports frame buffers complete, so the shared actor buffer can be made.
        final GL20 gl = Gdx.gl20;
        // Every other GL call is passed on to the stub captured before the swap; Gdx.gl and
        // Gdx.gl20 both point at the proxy afterwards.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> m.getName().equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : m.invoke(gl, args));
        // With no pressed delay, buttons do not stay visually pressed over the frames that a tap
        // spans.
        ClickListener.visualPressedDuration = 0;
        Preferences prefs = Gdx.app.getPreferences("pcng");
        // Clearing removes any save left by an earlier test in the same JVM.
        prefs.clear();
        if (lang >= 0) {
            // saved is a field, so entries a test put there before calling boot are written along
            // with the language.
            saved.put("lang1", lang);
        }
        for (Map.Entry<String, Integer> entry : saved.entrySet()) {
            prefs.putInteger(entry.getKey(), entry.getValue());
            prefs.putInteger(entry.getKey() + "q", entry.getValue() * 17);
        }
        prefs.flush();
        // The map's scroll position is static: a fresh start has none saved, so the map centres on the current level.
        Field scroll = MapScreen.class.getDeclaredField("scrollX");
        scroll.setAccessible(true);
        // The field is static, so a value left by an earlier test would carry over; it is set here
        // before every create().
        scroll.setFloat(null, 1);
        // Events and messages are only recorded, while onCount also calls the launcher's own
        // handling.
        DesktopLauncher platform = new DesktopLauncher() {
            public void onEvent(String event) { said.add("event " + event); }
            public void onMessage(String message) { said.add("message " + message); }
            public void onCount(int count) { said.add("count " + count); super.onCount(count); }
        };
        game = new PocongGame(platform);
        // The launcher keeps the game in a private field, which is set by reflection so that its
        // methods can reach the game.
        Field launched = DesktopLauncher.class.getDeclaredField("game");
        launched.setAccessible(true);
        launched.set(platform, game);
        game.create();
        assertTrue(game.getScreen() instanceof LoadingScreen);
        // The assets load on AssetManager's own thread, so frames go on until it is done (a minute at most).
        long end = System.currentTimeMillis() + 60000;
        // The loop ends when the screen changes or 60 s pass; if time runs out, the caller's
        // screen assertions fail.
        while (game.getScreen() instanceof LoadingScreen && System.currentTimeMillis() < end) {
            step(1);
        }
    }

    /**
     * Each frame runs the posted runnables first, as the application loop does, and then renders
     * whatever screen is current, so a screen switch takes effect on the next frame.
     */
    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            ((HeadlessApplication) Gdx.app).executeRunnables();
            game.getScreen().render(1 / 60f);
        }
    }

    /** From the main menu: play, then the map. */
    private void openTheMap() throws Exception {
        // The menu gets 180 frames (3 s) to come in before play is tapped.
        step(180); // the menu comes in
        tap(400, 202); // play
        step(60);
    }

    /** Taps the map's node of the level, then the popup's play. */
    private void startFromTheMap(int levelId) throws Exception {
        // Finds the LevelNode whose public levelId equals the argument, for example 1001 for the
        // boss node.
        Actor node = find(stage("mainStage").getRoot(), "game.map.MapScreen$LevelNode", levelId);
        Vector2 at = node.localToStageCoordinates(new Vector2(node.getWidth() / 2, node.getHeight() / 2));
        tap(at.x, at.y);
        step(30);
        tap(400, 132); // the popup's play
        step(40);
    }

    private Stage stage(String name) throws Exception {
        // frontStage and mainStage are declared on BaseScreen and read from the current screen; a
        // screen that does not extend it makes field.get throw.
        Field field = app.core.BaseScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Stage) field.get(game.getScreen());
    }

    /** A tap: pressed and let go on whatever is topmost there, the front stage before the main one. */
    private void tap(float x, float y) throws Exception {
        // The front stage wins whenever a touchable actor there is hit, so dialogs on it take taps
        // before the map or menu beneath them.
        Stage stage = stage("frontStage").hit(x, y, true) != null ? stage("frontStage") : stage("mainStage");
        touch(stage.getRoot(), x, y, InputEvent.Type.touchDown);
        touch(stage.getRoot(), x, y, InputEvent.Type.touchUp);
        step(1);
    }

    /** Touches the actor of the group's stage at stage point (x, y), or at (x, y) of the actor itself. */
    private static void touch(Actor actor, float x, float y, InputEvent.Type type) {
        // A root group with no parent takes (x, y) as stage coordinates; any other actor converts
        // from its own local point.
        Vector2 at = actor instanceof Group && actor.getParent() == null ? new Vector2(x, y)
            : actor.localToStageCoordinates(new Vector2(x, y));
        // The event goes to the topmost touchable actor at that point, not to the given actor; if
        // nothing is hit there, target is null and fire throws.
        Actor target = actor.getStage().hit(at.x, at.y, true);
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(actor.getStage());
        event.setStageX(at.x);
        event.setStageY(at.y);
        target.fire(event);
    }

    private static int levelId(Actor node) throws Exception {
        // getField only finds public fields, so the node class must expose levelId publicly.
        Field field = node.getClass().getField("levelId");
        field.setAccessible(true);
        return field.getInt(node);
    }

    /** The first actor of the named class under the group (with that levelId, unless -1). */
    private static Actor find(Group group, String type, int levelId) throws Exception {
        // The search is depth first, and a group is matched before its children are searched.
        for (Actor actor : group.getChildren()) {
            if (actor.getClass().getName().equals(type)
                    && (levelId < 0 || levelId == levelId(actor))) {
                return actor;
            }
            if (actor instanceof Group) {
                Actor found = find((Group) actor, type, levelId);
                if (found != null) return found;
            }
        }
        return null;
    }
}
