/*
 * Integration test that runs the real game headless while watching what it reads. A proxy over
 * Gdx.files logs every internal path opened. A wrapping TextureAtlas and a wrapping Localizer log
 * each region name or text id that comes back null. Reflection calls private PocongGame methods to
 * open screens and to start and load levels. At the end the Spriter files that were opened are
 * checked against the atlas, the null names are filtered, and what remains must print as an empty
 * set.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.locale.Localizer;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.SCMLReader;
import game.level.BaseLevel;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import testutil.GlStub;

/**
 * The game started over the shipped assets: its own AssetManager list, fonts, lang.csv, every
 * screen and every level it can start. A missing file fails where the game opens it; a missing
 * region or text only comes back null, so those are gathered and must be none.
 */
public class AssetFilesTest {
    /**
     * Sorted sets, so the failure message lists names in order and without duplicates.
     */
    private final Set<String> opened = new TreeSet<String>();
    private final Set<String> missed = new TreeSet<String>();
    private PocongGame game;

    @Test
    public void everyFileRegionAndTextTheGameOpensIsThere() throws Exception {
        GlStub.headless();
        // Records each internal file the game opens.
        final Files files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
            (proxy, m, args) -> {
                if (m.getName().equals("internal")) {
                    opened.add((String) args[0]);
                }
                try {
                    return m.invoke(files, args);
                } catch (InvocationTargetException e) {
                    // The target's own exception is rethrown, so a missing file shows as the
                    // game's error rather than an InvocationTargetException.
                    throw e.getCause();
                }
            });
        // Save data is cleared, so every run starts from the same state.
        new SaveData().clear();
        game = new PocongGame(new Callbacks() {
            public void onEvent(String event) {}
            public void onMessage(String message) {}
            public void onCount(int count) {}
            public void onItem(String id, ValueMaps valueMaps) {}
        });
        // Both lists create can queue: the .mp3 one, then the .ogg one the default settings load.
        for (boolean mp3 : new boolean[] {true, false}) {
            GameConfig.useMp3Audio = mp3;
            // create runs once for each audio setting and queues that list in the AssetManager;
            // finishLoading then loads everything, so a missing file fails here.
            game.create();
            AssetManager assets = (AssetManager) field("assets").get(game);
            assets.finishLoading();
            // The headless audio reads no file, so the sounds and musics are checked as Ogg / MP3 data.
            for (String name : assets.getAssetNames()) {
                if (!name.startsWith("sounds/") && !name.startsWith("musics/")) continue;
                // Reads the whole file. Ogg must start with OggS; any other file passes with an
                // ID3 tag or a first byte of 0xff, the start of an MPEG frame sync.
                byte[] head = Gdx.files.internal(name).readBytes();
                // A file shorter than 4 bytes throws here instead of failing the assertion.
                assertTrue(name, name.endsWith(".ogg") ? new String(head, 0, 4).equals("OggS")
                        : new String(head, 0, 3).equals("ID3") || (head[0] & 0xff) == 0xff);
            }
        }
        // A single 0.05 s frame, after which the screen must be the language menu.
        render(1);
        assertTrue(game.getScreen() instanceof LanguageMenuScreen);

        final TextureAtlas atlas = PocongGame.getAtlas();
        // Replaces the static atlas field; the wrapper delegates to the real atlas kept in the
        // local variable.
        field("atlas").set(null, new TextureAtlas() {
            @Override
            public AtlasRegion findRegion(String name) {
                AtlasRegion region = atlas.findRegion(name);
                if (region == null) missed.add(name);
                return region;
            }
        });
        PocongGame.localizer = new Localizer(Gdx.files.internal("lang.csv")) {
            @Override
            public String getString(int id) {
                String text = super.getString(id);
                if (text == null) missed.add("text " + id);
                return text;
            }
        };
        // Language 0 is fixed, so every text lookup uses the same language.
        PocongGame.saveData.setLang(0);
        for (String screen : ("openMenu openDisclaimer openMap openIapShop openReward openDiary openHelp "
                + "openBonusScreen openTitleScreen").split(" ")) {
            call(screen);
            render(3);
        }
        for (int shop = 1; shop <= 3; shop++) call("openShop", shop);
        // After 64 the id jumps to 71, so ids 1 to 64, 71 and 72 are started and 65 to 70 are
        // skipped.
        for (int id = 1; id <= 72; id = id == 64 ? 71 : id + 1) level("startLevelById", id);
        for (int id = 1001; id <= 1007; id++) level("startLevelById", id);
        // For each of the worlds 61 to 63, stages 1 to 4 start first; then level state 2 is saved
        // and the world id itself is started.
        for (int world = 61; world <= 63; world++) {
            for (int stage = 1; stage <= 4; stage++) level("startLevel", world, stage);
            PocongGame.saveData.setLevelState(world, 2);
            level("startLevelById", world);
        }
        GameConfig.adsEnabled = true;
        // Level -2 starts once for each ads map name while ads are enabled; after that ads are
        // switched off again.
        for (String map : "level_king1.tmx spotlight.tmx".split(" ")) {
            GameConfig.adsMapName = map;
            level("startLevelById", -2);
        }
        GameConfig.adsEnabled = false;
        // The last level is disposed while the recording proxy is still installed.
        call("disposeLevel");
        Gdx.files = files;

        // Each Spriter file's images are atlas regions.
        for (String path : opened) {
            if (!path.endsWith(".scml")) continue;
            Data data = new SCMLReader(Gdx.files.internal(path).read()).getData();
            // Walks the files of folder 0 until getFile throws; the first RuntimeException ends
            // the loop.
            for (int i = 0; ; i++) {
                String image;
                try {
                    image = data.getFile(0, i).name;
                } catch (RuntimeException end) {
                    break;
                }
                // Cuts the 4-character extension, so head.png is looked up as head.
                if (atlas.findRegion(image.substring(0, image.length() - 4)) == null) missed.add(path + " " + image);
            }
        }
        // Names tried for a language or pressed variant, or before their "out/" twin, may be missing.
        Set<String> missing = new TreeSet<String>();
        for (String name : missed) {
            String bare = name.startsWith("out/") ? name.substring(4) : name;
            // A name is excused if it ends in _en, _my or _down, or if its bare form or its out/
            // form exists: out/btn missing with btn present is excused.
            if (!bare.matches(".*_(en|my|down)") && atlas.findRegion(bare) == null
                    && atlas.findRegion("out/" + bare) == null) {
                missing.add(name);
            }
        }
        // Comparing with the printed set puts every missing name into the failure message.
        assertEquals("[]", missing.toString());
    }

    private static Field field(String name) throws Exception {
        Field f = PocongGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void call(String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is treated as an int, so only methods with int parameters can be found
        // this way.
        Arrays.fill(types, int.class);
        Method m = PocongGame.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        try {
            m.invoke(game, args);
        } catch (InvocationTargetException e) {
            // The cause is wrapped with the method name and arguments, so the failing screen or
            // level is named.
            throw new AssertionError(method + Arrays.toString(args), e.getCause());
        }
    }

    /** Starts a level as the game does and builds it at once: its map and objects. */
    private void level(String start, Object... args) throws Exception {
        // The previous level is disposed before each start.
        call("disposeLevel");
        call(start, args);
        Screen level = game.getScreen();
        // loadLevel is private to BaseLevel, so it is called through reflection on the new screen.
        Method load = BaseLevel.class.getDeclaredMethod("loadLevel");
        load.setAccessible(true);
        try {
            load.invoke(level);
        } catch (InvocationTargetException e) {
            throw new AssertionError(start + Arrays.toString(args), e.getCause());
        }
    }

    private void render(int frames) {
        // Renders fixed 0.05 s frames on whatever screen is current.
        for (int i = 0; i < frames; i++) game.getScreen().render(0.05f);
    }
}
