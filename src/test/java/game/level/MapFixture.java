/*
 * Boots a BaseLevel on a named test map for tests that need it fully loaded. boot starts the game
 * and replaces Gdx.graphics with a proxy that fixes the frame time and the window size. It then
 * makes the level current and renders in 0.02 s steps until state becomes 1. run then advances the
 * level by simulated seconds, and find and count search the level's actors and the world's bodies
 * by type. The proxy is never removed, so it stays in place after boot returns.
 */
package game.level;

import static org.junit.Assert.assertEquals;

import app.assets.PocongGame;
import app.physics.BufferedActor;
import app.physics.PhysicsActor;
import app.progress.GameProgress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;
import testutil.ScreenFixture;

/** Starts a level on a test map (src/test/resources/testmaps) and runs it frame by frame. */
public final class MapFixture {
    private MapFixture() {}

    public static <T extends BaseLevel> T boot(String map, Supplier<T> make) throws Exception {
        PocongGame game = ScreenFixture.start();
        PocongGame.gameProgress = new GameProgress();
        BufferedActor.initFrameBuffer(512, 512);
        // Animations advance by the frame time, which the headless loop-less app leaves at 0, and
        // scissored parts (whip, claw) need a window of some size.
        final Graphics graphics = Gdx.graphics;
        // Only getDeltaTime and the four size getters are answered here; every other call goes to
        // the original Graphics, which must therefore be captured before the swap.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
            (proxy, m, args) -> {
                switch (m.getName()) {
                    case "getDeltaTime": return 0.02f;
                    case "getWidth": case "getBackBufferWidth": return 800;
                    case "getHeight": case "getBackBufferHeight": return 480;
                    default: return m.invoke(graphics, args);
                }
            });
        // Regions large enough to cut every frame strip (coins, explosions) into frames.
        ScreenFixture.useAtlasOf(512);
        T level = make.get();
        level.tmxPath = "testmaps/" + map;
        game.setScreen(level);
        // Gives up after 100 frames (2 s); the assertion then fails with "level loaded" if state
        // never reached 1.
        for (int i = 0; i < 100 && level.state != 1; i++) {
            level.render(0.02f);
        }
        assertEquals("level loaded", 1, level.state);
        return level;
    }

    public static void run(BaseLevel level, float seconds) {
        // The float steps add up with rounding, so run(level, 1) renders about 50 frames, give or
        // take one.
        for (float t = 0; t < seconds; t += 0.02f) {
            level.render(0.02f);
        }
    }

    /** The first actor or static body of the type. */
    public static <A extends PhysicsActor> A find(BaseLevel level, Class<A> type) {
        // Actors are searched before world bodies, so a match among the actors wins.
        for (PhysicsActor a : level.getActors()) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        for (PhysicsActor a : level.getWorld().getBodies()) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** The gate with the map id. */
    public static Gate find(BaseLevel level, Class<Gate> type, int id) {
        // Only world bodies are searched; the result is null when no gate has that gateId.
        for (PhysicsActor a : level.getWorld().getBodies()) {
            if (a instanceof Gate && ((Gate) a).gateId == id) {
                return (Gate) a;
            }
        }
        return null;
    }

    public static int count(BaseLevel level, Class<?> type) {
        int n = 0;
        // Only the level's actors are counted, not world bodies as find also searches.
        for (PhysicsActor a : level.getActors()) {
            if (type.isInstance(a)) {
                n++;
            }
        }
        return n;
    }
}
