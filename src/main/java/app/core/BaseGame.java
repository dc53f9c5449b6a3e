/*
 * Holds the virtual size in WIDTH and HEIGHT and the current stage size in statics readable from
 * anywhere. setScreen() prepares each BaseScreen before handing it to Game: it creates one
 * SpriteBatch on first use and gives that same batch to every screen, updates the screen's
 * viewport and makes the screen the input processor. resize() keeps the current screen's viewport
 * in step, and dispose() frees the shared batch after Game's own disposal.
 */
package app.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Game base: holds the virtual screen size and the world size of the current screen, and readies
 * each BaseScreen (viewport, one shared batch, input) before it is shown. Screens are disposed by
 * the game that replaces them, not here.
 */
public abstract class BaseGame extends Game {
    /** The virtual size every screen's viewport keeps visible. */
    public static float WIDTH = 800;
    public static float HEIGHT = 480;

    private static float worldWidth;
    private static float worldHeight;

    private SpriteBatch batch;

    public BaseGame(float width, float height) {
        // The constructor overwrites the statics, so the size the game passes replaces the
        // defaults.
        WIDTH = width;
        HEIGHT = height;
        worldWidth = width;
        worldHeight = height;
    }

    /** Stores the stage size of the screen being built. */
    public static void setWorldSize(float width, float height) {
        worldWidth = width;
        worldHeight = height;
    }

    public static float getWorldWidth() {
        return worldWidth;
    }

    public static float getWorldHeight() {
        return worldHeight;
    }

    @Override
    public void setScreen(Screen screen) {
        if (screen instanceof BaseScreen) {
            BaseScreen s = (BaseScreen) screen;
            if (batch == null) {
                batch = new SpriteBatch();
            }
            // A screen shown again keeps its camera where it was.
            s.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), s.batch == null);
            // The viewport update above runs before initialize, so it still sees whether this
            // screen has been given a batch before.
            s.initialize(batch);
            Gdx.input.setInputProcessor(s);
        }
        super.setScreen(screen);
    }

    @Override
    public void resize(int width, int height) {
        if (getScreen() instanceof BaseScreen) {
            ((BaseScreen) getScreen()).viewport.update(width, height, true);
        }
        super.resize(width, height);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
    }
}
