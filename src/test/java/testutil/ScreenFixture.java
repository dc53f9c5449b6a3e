/*
 * Sets up the game's static state for screen tests. start() calls GlStub.headless() first because
 * the font and the atlas texture need a GL. It then builds a PocongGame whose callbacks append to
 * the static events and counts lists, writes a temporary language CSV for the Localizer, and fills
 * the other statics of PocongGame. Because all of this is static, each start() resets what the
 * previous test left, and useAtlasOf can be called afterwards to swap only the atlas.
 */
package testutil;

import app.assets.Callbacks;
import app.assets.PocongGame;
import app.assets.SaveData;
import app.assets.ValueMaps;
import app.core.AudioManager;
import app.locale.Localizer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's shared state as after loading, without asset files: texts "en N" / "id N" / "my N"
 * (ids 1 to 60 and 2008),
 * fresh "pcng" save data, an audio manager with nothing loaded, the default font, and an atlas
 * that gives a small region for every name. Platform calls are recorded.
 */
public final class ScreenFixture {
    /**
     * onEvent strings and onItem ids share this list in call order; only start() empties it.
     */
    public static final List<String> events = new ArrayList<String>();
    public static final List<Integer> counts = new ArrayList<Integer>();

    private ScreenFixture() {}

    public static PocongGame start() throws Exception {
        GlStub.headless();
        events.clear();
        counts.clear();
        PocongGame game = new PocongGame(new Callbacks() {
            public void onEvent(String event) { events.add(event); }
            public void onMessage(String message) {}
            public void onCount(int count) { counts.add(count); }
            public void onItem(String id, ValueMaps valueMaps) { events.add(id); }
        });

        StringBuilder csv = new StringBuilder("id,english,indonesian,malay\n");
        // Steps by 1 below 60, then by 1948: it writes 1, 2, ..., 60, then 2008, and the next step
        // to 3956 ends the loop, giving 61 rows.
        for (int id = 1; id <= 2008; id += id < 60 ? 1 : 1948) {
            csv.append(id).append(",en ").append(id).append(",id ").append(id).append(",my ").append(id).append('\n');
        }
        // A real file, since the Localizer reads it through a FileHandle; it is removed when the
        // JVM exits.
        File file = File.createTempFile("lang", ".csv");
        file.deleteOnExit();
        Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        PocongGame.localizer = new Localizer(new FileHandle(file));

        PocongGame.saveData = new SaveData();
        PocongGame.saveData.clear();
        PocongGame.soundPlayer = new AudioManager(new AssetManager(), "sounds", "musics");
        BitmapFont font = new BitmapFont();
        // All sizes share the one default font, so text measures the same at every size.
        PocongGame.font20 = PocongGame.font28 = PocongGame.font30 = PocongGame.font36 = font;
        PocongGame.font40 = PocongGame.font50 = PocongGame.font60 = font;

        useAtlasOf(64);
        return game;
    }

    /** Gives the game an atlas with a size x size region for every name. */
    public static void useAtlasOf(final int size) throws Exception {
        // The atlas field is not reachable directly, so it is set by reflection; null as the
        // target means the field is static.
        Field atlas = PocongGame.class.getDeclaredField("atlas");
        atlas.setAccessible(true);
        atlas.set(null, new TextureAtlas() {
            private final Texture texture = new Texture(new Pixmap(size, size, Pixmap.Format.RGBA8888));

            @Override
            public AtlasRegion findRegion(String name) {
                // Any name succeeds, and each call gives a new region over the same blank texture,
                // so callers never get null and changes to one region do not reach another.
                AtlasRegion region = new AtlasRegion(texture, 0, 0, size, size);
                region.name = name;
                return region;
            }
        });
    }
}
