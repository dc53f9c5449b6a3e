/*
 * Checks two parts of MapScreen: which level nodes accept touch for the saved progress, and that a
 * thumbnail whose download fills the buffer still shows. Map2 walks the main stage's actor tree
 * and records each LevelNode's id with whether it is touchable. The thumbnail test serves a padded
 * PNG from a local HttpServer. It then pumps the app's posted runnables until the box becomes
 * visible.
 */
package game.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import testutil.ScreenFixture;

public class MapScreenTest {

    /** The map with its main stage open to the test. */
    private static class Map2 extends MapScreen {
        Map<Integer, Boolean> openNodes() {
            Map<Integer, Boolean> open = new HashMap<Integer, Boolean>();
            collect(mainStage.getRoot(), open);
            return open;
        }

        /**
         * Recurses into nested groups, since nodes may sit inside containers. A later node with
         * the same levelId overwrites the earlier entry.
         */
        void collect(Group group, Map<Integer, Boolean> open) {
            for (Actor actor : group.getChildren()) {
                if (actor instanceof LevelNode) {
                    open.put(((LevelNode) actor).levelId, actor.getTouchable() == Touchable.enabled);
                } else if (actor instanceof Group) {
                    collect((Group) actor, open);
                }
            }
        }
    }

    @Test
    public void mapUnlocksLevelsFromSavedProgress() throws Exception {
        PocongGame game = ScreenFixture.start();
        // With progress 12, nodes 1 to 12 are expected open and 13 closed, as the asserts below
        // check.
        PocongGame.saveData.updatePrg(12);
        PocongGame.saveData.updateBossProgress(1001);
        Map2 map = new Map2();
        game.setScreen(map);
        Map<Integer, Boolean> open = map.openNodes();

        assertEquals(true, open.get(1));
        assertEquals(true, open.get(12));
        assertEquals(false, open.get(13));
        // The first boss opens with world 1, the second needs world 2.
        assertEquals(true, open.get(1001));
        assertEquals(false, open.get(1002));
    }

    @Test
    public void aThumbnailThatFillsTheDownloadBufferStillShows() throws Exception {
        ScreenFixture.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(108, 80, BufferedImage.TYPE_INT_ARGB), "png", png);
        // copyOf pads the valid PNG with zero bytes up to exactly 201 * 1024 = 205824 bytes; the
        // image data at the start is unchanged.
        final byte[] body = Arrays.copyOf(png.toByteArray(), 201 * 1024);
        // Port 0 lets the system choose a free port, read back through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Giving the exact length makes the server send a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MapScreen.ThumbnailBox box = new MapScreen.ThumbnailBox("http://127.0.0.1:" + server.getAddress().getPort() + "/full.png");
            // Runnables posted to the headless app run only when executeRunnables is called. The
            // loop pumps them every 10 ms for at most 500 rounds (5 s).
            for (int i = 0; i < 500 && !box.isVisible(); i++) {
                Thread.sleep(10);
                ((HeadlessApplication) Gdx.app).executeRunnables();
            }
            assertTrue(box.isVisible());
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }
}
