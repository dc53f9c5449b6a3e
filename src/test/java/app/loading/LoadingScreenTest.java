/*
 * Writes a 4x4 PNG to a temporary file, queues it in a real AssetManager as a Texture, and renders
 * LoadingScreen frame by frame until its listener reports the load. The listener checks that the
 * texture really is loaded at the moment it runs. Five more frames then check that it is called
 * exactly once.
 */
package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.BaseGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import java.io.File;
import org.junit.Test;
import testutil.GlStub;

public class LoadingScreenTest {

    @Test
    public void handsOverOnceItsAssetsAreIn() throws Exception {
        GlStub.headless();
        // The temporary file is deleted when the JVM exits.
        File logo = File.createTempFile("logo", ".png");
        logo.deleteOnExit();
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        PixmapIO.writePNG(Gdx.files.absolute(logo.getPath()), pixmap);
        pixmap.dispose();

        final AssetManager assets = new AssetManager();
        // load only queues the texture; AssetManager loads queued assets as its update method is
        // called.
        assets.load(logo.getPath(), Texture.class);
        // A one-element array lets the anonymous listener change the count, since it cannot assign
        // a local variable.
        final int[] loaded = new int[1];
        LoadingScreen screen = new LoadingScreen(assets, logo.getPath(), null, new LoadingScreen.LoadingListener() {
            @Override
            public void onLoaded() {
                assertTrue(assets.isLoaded(logo.getPath()));
                loaded[0]++;
            }
        });
        BaseGame game = new BaseGame(800, 480) {
            @Override
            public void create() {
            }
        };
        game.setScreen(screen);
        // Up to 500 frames with a 2 ms sleep each give loading a bounded time to finish; the loop
        // stops at the first listener call.
        for (int i = 0; i < 500 && loaded[0] == 0; i++) {
            screen.render(0.016f);
            Thread.sleep(2);
        }
        // Later frames do not call the listener again.
        for (int i = 0; i < 5; i++) {
            screen.render(0.016f);
        }
        assertEquals(1, loaded[0]);
    }
}
