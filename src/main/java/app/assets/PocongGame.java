/*
 * Acts as the game's root object: it queues all art and audio, waits for loading, then drives
 * every screen change. `create` resets shared statics, loads save data and the localizer, queues
 * the atlas and audio in an `AssetManager` and shows a `LoadingScreen`. When loading finishes,
 * `loadDoneListener` takes the atlas, builds the audio player and calls `startGame`, which opens
 * the language picker, the menu or a level. Each screen gets a `NotifyListener` whose `(id,
 * dataNumber)` callbacks dispose that screen and open the next one, so navigation is a chain
 * through `openMenu`, `openMap`, the level starters and the shop, reward, diary and bonus screens.
 * Static state (`saveData`, `localizer`, `atlas`, fonts, `soundPlayer`) is set here and read by
 * other screens through static helpers such as `findRegion`, while the host platform receives
 * counters, messages and events and calls back with prices, news XML and back presses.
 */
package app.assets;

import game.level.BossLevel2;
import game.level.BossLevel3;
import game.level.BreakBlockStage;
import game.level.BridgeLevel;
import game.level.ChaseLevel;
import game.level.CollectibleStage;
import game.level.DialogStage;
import game.level.MapLevel;
import game.level.LevelScreen2;
import game.level.FastStage;
import game.level.FumeBossStage;
import game.level.ItemStage;
import game.level.JailLevel;
import game.level.KingLevel;
import game.level.BaseLevel;
import game.level.MetalLevel;
import game.level.NirmalaZone;
import game.level.ObjectiveStage;
import game.level.PasswordZone;
import game.level.ReplayStage;
import game.level.StageLevel;
import game.level.TunnelBossStage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import app.core.AudioManager;
import app.core.BaseGame;
import app.core.BaseScreen;
import app.loading.LoadingScreen;
import app.physics.BufferedActor;
import app.progress.DiaryScreen;
import app.progress.GameProgress;
import app.inventory.Inventory;
import app.locale.Localizer;
import game.map.MapScreen;
import game.map.TitleBanner;
import app.shop.ExtendedShop;
import app.shop.IapShop;
import app.shop.ItemShop;
import app.shop.ShopPanel;
import app.shop.UpgradeShop;

import java.util.Date;

public class PocongGame extends BaseGame
{
    public static String versionName;
    public static String buildName;

    //Reusable resources
    public static BitmapFont font40, font50, font30, font60, font36, font28, font20;
    /**
     * Rebuilt in startGame and again each time a language is picked in openLangSelector.
     */
    public static GameProgress gameProgress;
    /**
     * Created in create before any asset is loaded. It is flushed on pause and after every level
     * disposal, and it supplies language, mute, progress and purchase flags to the rest of this
     * class.
     */
    public static SaveData saveData;
    /**
     * Loaded from lang.csv in create. Its language index picks image suffixes in createImage and
     * createImageButton: 0 tries "_en", 2 tries "_my", and 1 affects the disclaimer and count 16.
     */
    public static Localizer localizer;
    /**
     * Null until onLoaded runs, which is why render checks it before ticking the audio.
     */
    public static AudioManager soundPlayer;

    /**
     * Reset to null in create and assigned only in onLoaded. findRegion, createImage,
     * createImageButton and getAtlas all read it, so they are only usable once loading has
     * finished.
     */
    private static TextureAtlas atlas;
    public static int stageCount;
    /**
     * Static so that the static logEvent helpers can reach the host callbacks. The constructor
     * sets it, so constructing another PocongGame replaces it for every caller.
     */
    private static Callbacks platform;

    //Initializer
    public static boolean isReady;

    /**
     * Cleared in create and returned by getThumbnailUrl; no code here assigns another value.
     */
    private static String thumbnailUrl;
    /**
     * When true, startGame goes straight to level -1, and a level's notify id 2 exits the app
     * instead of opening the map.
     */
    public static boolean skipIntro;

    public static String defaultMap = "flappyowl.tmx";
    // Test runs: stage music and level background numbers to use instead of the level's own.
    public static String testMusic, testBackground;

    /**
     * Caches the background textures loaded by getBackground; every entry is unloaded in dispose.
     */
    private static TextureCache textureCache = new TextureCache();

    /**
     * The one live level screen. disposeLevel nulls it. Both level starters only choose their
     * fallback level while it is null, so it must be cleared before another level starts.
     */
    private BaseLevel currentLevel;

    private MainMenuScreen menuScreen;
    private LanguageMenuScreen langScreen;
    /**
     * Called by the LoadingScreen once every asset queued in create has finished loading.
     */
    private LoadingScreen.LoadingListener loadDoneListener = new LoadingScreen.LoadingListener()
    {
        @Override
        public void onLoaded()
        {
            // The atlas is taken before startGame because the first screen shown reads regions
            // from it through findRegion.
            atlas = assets.get("images/pack.atlas", TextureAtlas.class);
            // The audio manager looks up sound effects under "sounds" and music under "musics" in
            // the same AssetManager.
            soundPlayer = new AudioManager(assets, "sounds", "musics");
            soundPlayer.setMuted(saveData.isMuted());
            // Cached save values are preloaded before any screen reads them in startGame.
            saveData.preloadAll();
            startGame();
        }
    };
    private AssetManager assets;
    private String pendingLink = "";
    /**
     * Shared by every level screen. id is the level's notify code and dataNumber an extra value.
     * Branches that leave or restart a level dispose it first, and the rest only report a count to
     * the platform.
     */
    private BaseScreen.NotifyListener screenListener = new BaseScreen.NotifyListener()
    {
        @Override
        public void onNotify(int id, int dataNumber)
        {
            // id 2 leaves the level. In skip-intro or ads mode no map is used, so the whole app
            // exits and nothing is disposed.
            if (id == 2)
            {
                if (skipIntro || GameConfig.adsEnabled)
                {
                    Gdx.app.exit();
                    return;
                }
                disposeLevel();
                // dataNumber 0 adds a count 1 report before the map opens; any other value skips
                // it.
                if (dataNumber == 0) platform.onCount(1);
                returnToMap();
            }
            else if (id == 12)
            {
                platform.onCount(19);
            }
            else if (id == 2002)
            {
                // id 2002 returns to the map without any extra count.
                disposeLevel();
                returnToMap();
            }
            else if (id == 2001)
            {
                // The level number is read before disposeLevel nulls currentLevel, and the same
                // level is rebuilt through the id-based starter rather than the type/stage one.
                int prevLevelId = currentLevel.getLevelNumber();
                disposeLevel();
                startLevelById(prevLevelId);
            }
            else if (id == 3001)
            {
                // id 3001 behaves like id 2 outside skip-intro and ads mode, except that count 1
                // is always reported.
                disposeLevel();
                platform.onCount(1);
                returnToMap();
            }
            else if (id == 1)
            {
                // Retry path. The world and stage are captured before disposal. World 0 means the
                // level was not a MapLevel, so it is rebuilt from currentLevelId instead.
                platform.onCount(31);
                // dataNumber 1 adds a count 1 report on top of count 31.
                if (dataNumber == 1) platform.onCount(1);
                int world = 0;
                int stage = 0;
                if (currentLevel instanceof MapLevel)
                {
                    world = ((MapLevel) currentLevel).getWorldNumber();
                    stage = ((MapLevel) currentLevel).getStage();
                }
                disposeLevel();
                if (world != 0)
                {
                    startLevel(world, stage);
                }
                else
                {
                    startLevelById(currentLevelId);
                }
                // These calls act on the freshly built instance: boss levels get requestRespawn
                // and requestRetry, bridge levels get triggerBossIntro. Other level types start
                // normally.
                if (currentLevel instanceof BossLevel2)
                {
                    ((BossLevel2) currentLevel).requestRespawn();
                    ((BossLevel2) currentLevel).requestRetry();
                }
                else if (currentLevel instanceof BridgeLevel)
                {
                    ((BridgeLevel) currentLevel).triggerBossIntro();
                }
            }
            else
            {
                // From here on each id only reports a count, except 10001. Ids 3 and 11 do
                // nothing, and any unlisted id is ignored.
                if (id == 6)
                {
                    // id 6 reports count 1 only while tips are disabled.
                    if (!GameConfig.tipsEnabled)
                    {
                        platform.onCount(1);
                    }
                }
                else if (id != 11)
                {
                    if (id == 4)
                    {
                        platform.onCount(10);
                    }
                    else if (id != 3)
                    {
                        if (id == 10)
                        {
                            platform.onCount(17);
                        }
                        else if (id == 7)
                        {
                            platform.onCount(29);
                        }
                        else if (id == 16)
                        {
                            platform.onCount(30);
                        }
                        else if (id == 8)
                        {
                            platform.onCount(31);
                        }
                        else if (id == 9)
                        {
                            platform.onCount(15);
                        }
                        else if (id == 13)
                        {
                            platform.onCount(21);
                        }
                        else if (id == 14)
                        {
                            platform.onCount(22);
                        }
                        else if (id == 15)
                        {
                            platform.onCount(7);
                        }
                        else if (id == 10001)
                        {
                            // Setting the final boss as beaten here makes later starts of level 1007 or
                            // boss7.tmx go to the bonus screen.
                            saveData.setFinalBossBeaten(1);
                            // The level is disposed before the bonus screen is created, so no
                            // level remains live while the ending runs.
                            disposeLevel();
                            openBonusScreen();
                        }
                    }
                }
            }
        }
    };
    /**
     * Live map screen, or null after disposeMap; applyPrice checks it before refreshing icons.
     */
    private MapScreen mapScreen;
    private ShopPanel shopScreen;
    private Inventory rewardScreen;
    private DiaryScreen diaryScreen;
    private CreditsScreen helpScreen;
    /**
     * Queried by refreshPurchases for prices and disposed in dispose.
     */
    public PurchaseManager purchases = new PurchaseManager();

    /**
     * Non-null only while the in-app shop is open. handleBack relies on that to decide whether to
     * grant the borrowed sword.
     */
    private IapShop iapScreen;
    /**
     * Total score read from the map when it opens and again on map notify id 3; returned by
     * getMapPosition.
     */
    private int mapPosition;
    /**
     * Last id passed to startLevelWithMode. The retry path uses it for levels that are not
     * MapLevel, and createLevel never updates it.
     */
    private int currentLevelId;
    /**
     * SKU reported by the in-app shop on notify id 1000; returned by getIapTitle.
     */
    private String iapTitle;
    /**
     * Last XML passed to applyNews, kept so the news can be refiltered after the language changes.
     */
    private String newsXml = null;

    /**
     * Text of the news entries chosen by applyNews, or null when none have been chosen since
     * create.
     */
    public static Array newsItems;

    /**
     * Sets the 800 by 480 virtual size in BaseGame and stores the host callbacks statically.
     */
    public PocongGame(Callbacks platform)
    {
        super(800.0F, 480.0F);
        PocongGame.platform = platform;
    }

    private static String stripNonAscii(String line)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < line.length(); i++)
        {
            if (line.charAt(i) < 128)
            {
                sb.append(line.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * type must be 1, 2 or 3, the dataNumber of map notify id 5, since only those assign
     * shopScreen before it is shown. Each call builds a fresh shop with the matching GameConfig
     * discount.
     */
    private void openShop(int type)
    {
        if (type == 1)
        {
            shopScreen = new ItemShop(GameConfig.itemShopDiscount);
            platform.onMessage("shop1");
        }
        else if (type == 2)
        {
            shopScreen = new UpgradeShop(GameConfig.upgradeShopDiscount);
            platform.onMessage("shop2");
        }
        else if (type == 3)
        {
            shopScreen = new ExtendedShop(GameConfig.extendedShopDiscount);
            platform.onMessage("shop3");
        }
        setScreen(shopScreen);
        // Only id 1 is handled: it closes the shop and returns to the map.
        shopScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeShop();
                    returnToMap();
                }
            }
        });
    }

    /**
     * Builds a fresh in-app shop. id 1 closes it. id 1000 stores the purchased SKU and reports
     * count 25, and id 1001 reports count 27.
     */
    private void openIapShop()
    {
        iapScreen = new IapShop();
        setScreen(iapScreen);
        iapScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeIap();
                    returnToMap();
                }
                else if (id == 1000)
                {
                    iapTitle = iapScreen.getPurchasedSku();
                    platform.onCount(25);
                }
                else if (id == 1001)
                {
                    platform.onCount(27);
                }
            }
        });
        logEvent("enter_IAP_shop");
    }

    /**
     * Used after the bonus ending to start over from the title screen.
     */
    private void goIntro()
    {
        openTitleScreen();
    }

    /**
     * Any notify from the title screen, whatever its id, moves on to the menu; the title screen
     * itself is not disposed here.
     */
    private void openTitleScreen()
    {
        TitleScreen titleScreen = new TitleScreen();
        setScreen(titleScreen);
        titleScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                continueToMenu();
            }
        });
    }

    /**
     * Static so any screen can log through the shared platform callbacks; it needs the constructor
     * to have run first.
     */
    public static void logEvent(String eventName)
    {
        platform.onEvent(eventName);
    }

    /**
     * Passes the event name with its value map to the host's onItem callback.
     */
    public static void logEventWithParams(String eventName, ValueMaps vm)
    {
        platform.onItem(eventName, vm);
    }

    /**
     * The localized name is tried first and the plain id is kept when that region is missing. A
     * region named id + "_down" becomes the pressed image, otherwise the button has no down state.
     * For example "play" in language 0, with both play_en and play_en_down present, uses play_en
     * and play_en_down.
     */
    public static ImageButton createImageButton(String id)
    {
        if (localizer.getLanguage() == 0)
        {
            if (findRegion(id + "_en") != null) id += "_en";
        }
        else if (localizer.getLanguage() == 2)
        {
            if (findRegion(id + "_my") != null) id += "_my";
        }
        TextureRegionDrawable iconUp = new TextureRegionDrawable(findRegion(id));
        TextureRegionDrawable iconDown = null;
        if (findRegion(id + "_down") != null)
        {
            iconDown = new TextureRegionDrawable(findRegion(id + "_down"));
        }
        return new ImageButton(iconUp, iconDown);
    }

    /**
     * Loads seven bitmap fonts and sets linear filtering on each font texture so scaled text is
     * smoothed. It runs once, from startGame, after loading.
     */
    private void loadFonts()
    {
        font40 = new BitmapFont(Gdx.files.internal("fonts/font40.fnt"));
        font40.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font50 = new BitmapFont(Gdx.files.internal("fonts/font50.fnt"));
        font50.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font30 = new BitmapFont(Gdx.files.internal("fonts/font30.fnt"));
        font30.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font60 = new BitmapFont(Gdx.files.internal("fonts/font60.fnt"));
        font60.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font36 = new BitmapFont(Gdx.files.internal("fonts/font36.fnt"));
        font36.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font28 = new BitmapFont(Gdx.files.internal("fonts/font28.fnt"));
        font28.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font20 = new BitmapFont(Gdx.files.internal("fonts/font20.fnt"));
        font20.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Uses the same language suffix rule as createImageButton: "_en" for language 0 and "_my" for
     * language 2, only when that region exists.
     */
    public static Image createImage(String id)
    {
        if (localizer.getLanguage() == 0)
        {
            if (findRegion(id + "_en") != null) id += "_en";
        }
        else if (localizer.getLanguage() == 2)
        {
            if (findRegion(id + "_my") != null) id += "_my";
        }
        return new Image(findRegion(id));
    }

    /**
     * Null until assets finish loading.
     */
    public static TextureAtlas getAtlas()
    {
        return atlas;
    }

    public static String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    /**
     * Background is chosen from getPrg thresholds (11, 21, 31, 41, 51, 61) and getBossProgress. For
     * example, prg 35 and bprg 2 gives level_bg4, prg 45 and bprg 5 gives level_bg6, and prg 15
     * and bprg 0 keeps level_bg. From prg 61 on it always returns to level_bg.
     */
    public static Image getBackground()
    {
        // level_bg stays when prg is below 11, or when prg is 11 to 20 and no boss has been
        // beaten.
        String s = "bgs/level_bg";

        if(saveData.getPrg() >= 11 && saveData.getBossProgress() >= 1)
        {
            s = "bgs/level_bg3";
        }
        // Past each threshold the background falls back to the previous stage's one, not the earlier choice
        if(saveData.getPrg() >= 21)
        {
            // Each later block overwrites s, so only the highest threshold reached counts. For
            // example prg 25 and bprg 1 gives level_bg3, because 1 is below 2.
            s = saveData.getBossProgress() >= 2 ? "bgs/level_bg4" : "bgs/level_bg3";
        }
        if(saveData.getPrg() >= 31)
        {
            s = saveData.getBossProgress() >= 3 ? "bgs/level_bg5" : "bgs/level_bg4";
        }
        if(saveData.getPrg() >= 41)
        {
            s = saveData.getBossProgress() >= 4 ? "bgs/level_bg6" : "bgs/level_bg5";
        }
        if(saveData.getPrg() >= 51)
        {
            // prg 55 and bprg 4 gives level_bg6, since bprg falls short of 5.
            s = saveData.getBossProgress() >= 5 ? "bgs/level_bg7" : "bgs/level_bg6";
        }
        if(saveData.getPrg() >= 61)
        {
            s = "bgs/level_bg";
        }
        // The texture is loaded into the cache before an Image is built from it.
        s += ".jpg";
        textureCache.load(s);
        return textureCache.createImage(s);
    }

    /**
     * Tries a name both with and without an "out/" prefix. A missing name that starts with "out/"
     * is retried without it, and any other miss is retried with "out/" added. For example "coin"
     * absent but "out/coin" present returns out/coin. The result is null when neither exists.
     */
    public static TextureRegion findRegion(String s)
    {
        if(s.indexOf("out/") == 0 && atlas.findRegion(s) == null)
        {
            s = s.substring(4, s.length());
            TextureAtlas.AtlasRegion a = atlas.findRegion(s);
            if (a != null) return a;
        }

        TextureAtlas.AtlasRegion a;
        a = atlas.findRegion(s);
        if (a == null) return atlas.findRegion("out/" + s);

        return a;
    }

    /**
     * Called only from the help screen's own listener, while helpScreen is set.
     */
    private void disposeHelpScreen()
    {
        helpScreen.dispose();
        helpScreen = null;
    }

    /**
     * Reports counts 22 and 31 even when no menu is open, then disposes the menu if there is one.
     */
    private void disposeMenu()
    {
        platform.onCount(22);
        platform.onCount(31);

        if (menuScreen != null)
        {
            menuScreen.dispose();
            menuScreen = null;
        }
    }

    private void disposeLangScreen()
    {
        if (langScreen != null)
        {
            langScreen.dispose();
            langScreen = null;
        }
    }

    /**
     * Does nothing without a live level. Otherwise it disposes and nulls the level so the next
     * start builds a new one, flushes saveData to store the level's progress, and reports counts
     * 31 and 20.
     */
    private void disposeLevel()
    {
        if (currentLevel != null)
        {
            currentLevel.dispose();
            currentLevel = null;
            saveData.flush();
            platform.onCount(31);
            platform.onCount(20);
        }
    }


    /**
     * Screen shown by openBonusScreen; null once disposeEnding runs.
     */
    private LevelScreen2 endingScreen;

    /**
     * Called only from the bonus screen's listener, while endingScreen is set.
     */
    private void disposeEnding()
    {
        endingScreen.dispose();
        endingScreen = null;
    }

    private void disposeMap()
    {
        if (mapScreen != null)
        {
            mapScreen.dispose();
            mapScreen = null;
        }
    }

    private void disposeDiary()
    {
        if (diaryScreen != null)
        {
            diaryScreen.dispose();
            diaryScreen = null;
        }
    }

    /**
     * Count 31 is reported whether or not a reward screen was open.
     */
    private void disposeReward()
    {
        if (rewardScreen != null)
        {
            rewardScreen.dispose();
            rewardScreen = null;
        }
        platform.onCount(31);
    }

    private void disposeShop()
    {
        if (shopScreen != null)
        {
            shopScreen.dispose();
            shopScreen = null;
        }
    }

    /**
     * Called only while the in-app shop is open, from its listener or handleBack.
     */
    private void disposeIap()
    {
        iapScreen.dispose();
        iapScreen = null;
    }

    private void continueToMenu()
    {
        openMenu();
    }

    /**
     * Runs once, after loading. skipIntro jumps to level -1. A saved language of -1 outside ads
     * mode opens the picker. Otherwise the saved language is applied and, outside ads mode, the
     * menu opens. In ads mode with a saved language nothing is opened here.
     */
    private void startGame()
    {
        loadFonts();
        if (skipIntro)
        {
            startLevelById(-1);
        }
        else
        {
            if(saveData.getLang() == -1 && !GameConfig.adsEnabled)
            {
                openLangSelector();
            }
            else
            {
                localizer.setLanguage(saveData.getLang());
                if(!GameConfig.adsEnabled)
                {
                    platform.onCount(32);
                    openMenu();
                }
            }
        }

        // Language 1 reports count 16 only once the disclaimer has been accepted; every other
        // language reports it unconditionally.
        if (localizer.getLanguage() == 1)
        {
            if (saveData.isDisclaimerAccepted()) platform.onCount(16);
        }
        else
        {
            platform.onCount(16);
        }

        // gameProgress is built after the first screen has been chosen, then count 18 is reported.
        gameProgress = new GameProgress();
        platform.onCount(18);
    }

    /**
     * Used for map reward levels, where type and id come from the map screen.
     */
    private void startLevel(int type, int id)
    {
        createLevel(type, id);
    }

    /**
     * Callers must clear currentLevel first (disposeLevel does this). A level left over from
     * before would skip the MapLevel fallback and be shown again.
     */
    private void createLevel(int type, int id)
    {
        // Packs both values into one id. For example type 62 and id 3 give 620003.
        int levelId = type * 10000 + id;

        if (type == 61)
        {
            if (id == 1)
            {
                currentLevel = new MetalLevel(levelId, type, id);
            }
            else if (id == 3)
            {
                currentLevel = new FastStage(levelId, type, id);
            }
        }
        else if (type == 62)
        {
            if (id == 1)
            {
                currentLevel = new CollectibleStage(levelId, type, id);
            }
            else if (id == 2)
            {
                currentLevel = new ObjectiveStage(levelId, type, id);
            }
            else if (id == 3)
            {
                currentLevel = new ReplayStage(levelId, type, id);
            }
            else if (id == 4)
            {
                currentLevel = new ItemStage(levelId, type, id);
            }
        }
        else if (type == 63)
        {
            if (id == 1)
            {
                currentLevel = new NirmalaZone(levelId, type, id);
            }
            else if (id == 2)
            {
                currentLevel = new PasswordZone(levelId, type, id);
            }
        }

        // Any type/id pair not matched above, including every type other than 61 to 63, becomes a
        // MapLevel.
        if (currentLevel == null)
        {
            currentLevel = new MapLevel(levelId, type, id);
        }

        // The shared level listener is attached after the screen is set, the same as in
        // startLevelWithMode.
        setScreen(currentLevel);
        currentLevel.setListener(screenListener);

        // Stops the menu and map music. Unlike startLevelWithMode, this path reports no count 31.
        soundPlayer.stopMusic("intro.ogg");
        platform.onMessage("level " + levelId);
    }

    /**
     * The help screen is a CreditsScreen; notify id 1 returns to the menu.
     */
    private void openHelp()
    {
        helpScreen = new CreditsScreen();
        setScreen(helpScreen);
        helpScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeHelpScreen();
                    openMenu();
                }
            }
        });
    }

    /**
     * Shown instead of the menu for language 1 until accepted. id 2 logs a rejection and exits. id
     * 1 stores the acceptance, disposes the screen and opens the menu. Other ids are ignored.
     */
    private void openDisclaimer()
    {
        final DisclaimerScreen d = new DisclaimerScreen();
        setScreen(d);
        d.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 2)
                {
                    logEvent("disclaimer_reject");
                    Gdx.app.exit();
                    return;
                }
                if (id != 1) return;
                saveData.markDisclaimerAccepted();
                d.dispose();
                openMenu();
            }
        });
        platform.onMessage("disclaimer");
    }

    /**
     * introDelay is reset on every entry. For language 1 without an accepted disclaimer the
     * disclaimer is shown instead. It calls openMenu again after acceptance, so in that language
     * the menu never opens before acceptance.
     */
    private void openMenu()
    {
        MainMenuScreen.introDelay = 0;
        if (localizer.getLanguage() == 1 && !saveData.isDisclaimerAccepted())
        {
            openDisclaimer();
            return;
        }

        menuScreen = new MainMenuScreen();
        setScreen(menuScreen);
        menuScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeMenu();
                    returnToMap();
                }
                else if (id == 2)
                {
                    // id 2 disposes the menu and reports count 4 without opening a new screen
                    // here.
                    disposeMenu();
                    platform.onCount(4);
                }
                else if (id == 3)
                {
                    disposeMenu();
                    openLangSelector();
                }
                else if (id == 4)
                {
                    // ids 4, 5, 6 and 8 keep the menu open and only report counts 8, 9, 23 and 26.
                    platform.onCount(8);
                }
                else if (id == 5)
                {
                    platform.onCount(9);
                }
                else if (id == 6)
                {
                    platform.onCount(23);
                }
                else if (id == 7)
                {
                    // The help screen is set before the menu is disposed.
                    openHelp();
                    disposeMenu();
                }
                else if (id == 8)
                {
                    platform.onCount(26);
                }
                else if (id == 9)
                {
                    // id 9 rebuilds the menu from scratch, which also resets introDelay and
                    // restarts the intro music.
                    disposeMenu();
                    openMenu();
                }
            }
        });
        // Level starts and the bonus screen stop intro.ogg, and the map starts it again.
        soundPlayer.playMusic("intro.ogg");
        platform.onMessage("intro");
    }

    /**
     * Notify id 1 carries the chosen language index in dataNumber. It is saved and applied, logged
     * for 0, 1 or 2, gameProgress is rebuilt, and the menu opens.
     */
    private void openLangSelector()
    {
        langScreen = new LanguageMenuScreen();
        setScreen(langScreen);
        langScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    // setLang must run before applyNews below, because applyNews filters entries
                    // by the saved language.
                    saveData.setLang(dataNumber);
                    localizer.setLanguage(dataNumber);
                    if (dataNumber == 0)
                    {
                        logEvent("lang_EN");
                    }
                    else if (dataNumber == 1)
                    {
                        logEvent("lang_ID");
                    }
                    else if (dataNumber == 2)
                    {
                        logEvent("lang_MY");
                    }
                    gameProgress = new GameProgress();
                    disposeLangScreen();
                    openMenu();

                    // News already received is refiltered for the new language. newsItems is
                    // nulled first, since applyNews leaves it unchanged when nothing matches.
                    if (newsXml != null)
                    {
                        newsItems = null;
                        applyNews(newsXml);
                    }
                }
            }
        });
        platform.onMessage("lang_selector");
    }

    /**
     * A normal start; the bonus flag is still forced on for bonus ids inside startLevelWithMode.
     */
    private void startLevelById(int id)
    {
        startLevelWithMode(id, false);
    }

    private void startLevelWithMode(int id, boolean fromBonusGame)
    {
        currentLevelId = id;
        // Outside ads mode, ids 1001 to 8999 and -2 always use the bonus table, whatever the
        // caller passed.
        if (!GameConfig.adsEnabled && ((id > 1000 && id < 9000) || id == -2))
        {
            fromBonusGame = true;
        }

        // Ads mode picks the level from the map file name in GameConfig.adsMapName rather than from
        // id. Any name matched here skips the id-based choice below.
        if (GameConfig.adsEnabled)
        {
            if (GameConfig.adsMapName.contains("boss"))
            {
                System.out.println("2");
                if (GameConfig.adsMapName.equals("boss1.tmx"))
                {
                    currentLevel = new BossLevel3(-2);
                }
                else if (GameConfig.adsMapName.equals("boss2.tmx"))
                {
                    currentLevel = new TunnelBossStage(-2);
                }
                else if (GameConfig.adsMapName.equals("boss3.tmx"))
                {
                    currentLevel = new DialogStage(-2);
                }
                else if (GameConfig.adsMapName.equals("boss4.tmx"))
                {
                    currentLevel = new FumeBossStage(-2);
                }
                else if (GameConfig.adsMapName.equals("boss5.tmx"))
                {
                    currentLevel = new BreakBlockStage(-2);
                }
                else if (GameConfig.adsMapName.equals("boss7.tmx"))
                {
                    // Once the final boss is beaten (set by level notify 10001), this boss is never replayed.
                    // The bonus screen opens instead, and the method returns before any level or
                    // listener is set.
                    if (saveData.getFinalBossBeaten() == 1)
                    {
                        openBonusScreen();
                        return;
                    }
                    currentLevel = new JailLevel(-2);
                }
            }
            else if (GameConfig.adsMapName.contains("level_king"))
            {
                if (GameConfig.adsMapName.equals("level_king1.tmx"))
                {
                    currentLevel = new KingLevel(1);
                }
            }
            else if (GameConfig.adsMapName.contains("bridge"))
            {
                currentLevel = new BridgeLevel(-2);
            }
            else if (GameConfig.adsMapName.equals("level64.tmx"))
            {
                currentLevel = new ChaseLevel(-2);
            }
            else if (GameConfig.adsMapName.equals("spotlight.tmx"))
            {
                currentLevel = new JailLevel(5000);
            }
        }

        if (currentLevel == null)
        {
            // fromBonusGame selects the boss table for ids 1001 to 1007. Otherwise ordinary ids
            // are mapped.
            if (fromBonusGame)
            {
                if (id == 1001)
                {
                    currentLevel = new BossLevel3(id);
                }
                else if (id == 1002)
                {
                    currentLevel = new TunnelBossStage(id);
                }
                else if (id == 1003)
                {
                    currentLevel = new DialogStage(id);
                }
                else if (id == 1004)
                {
                    currentLevel = new FumeBossStage(id);
                }
                else if (id == 1005)
                {
                    currentLevel = new BreakBlockStage(id);
                }
                else if (id == 1006)
                {
                    currentLevel = new BridgeLevel(id);
                }
                else if (id == 1007)
                {
                    // Same rule as the ads-mode boss7 branch: after the final boss is beaten, id 1007
                    // leads straight to the bonus screen.
                    if (saveData.getFinalBossBeaten() == 1)
                    {
                        openBonusScreen();
                        return;
                    }
                    currentLevel = new JailLevel(id);
                }
            }
            else
            {
                // Level 35 uses the boss variant only while isHmeeb is false; after that it loads
                // as an ordinary BaseLevel.
                if (id == 35 && !saveData.isHmeeb())
                {
                    currentLevel = new BossLevel3(id);
                }
                else if (id >= 61 && id <= 63)
                {
                    currentLevel = new StageLevel(id);
                }
                else if (id == 64)
                {
                    currentLevel = new ChaseLevel(id);
                }
                else
                {
                    currentLevel = new BaseLevel(id);
                }
            }
        }

        // The shared level listener is attached here. This path also reports count 31, which
        // createLevel does not.
        setScreen(currentLevel);
        currentLevel.setListener(screenListener);

        soundPlayer.stopMusic("intro.ogg");
        platform.onMessage("level " + id);
        platform.onCount(31);
    }

    /**
     * Stops the intro music and shows a new LevelScreen2. id 1 rebuilds the same screen, id 3 goes
     * to the map, and id 2 records boss progress and goes back to the title screen.
     */
    private void openBonusScreen()
    {
        soundPlayer.stopMusic("intro.ogg");
        endingScreen = new LevelScreen2();
        setScreen(endingScreen);
        endingScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeEnding();
                    openBonusScreen();
                }
                else if (id == 3)
                {
                    disposeEnding();
                    returnToMap();
                }
                else if (id == 2)
                {
                    // Boss progress for 1007 is recorded before the screen is disposed and the
                    // title opened.
                    saveData.updateBossProgress(1007);
                    disposeEnding();

                    goIntro();
                }
            }
        });
    }



    private void returnToMap()
    {
        openMap();
    }

    /**
     * Each call builds a fresh map, reads its total score into mapPosition, reports count 5, and
     * restarts the intro music.
     */
    private void openMap()
    {
        mapScreen = new MapScreen();
        setScreen(mapScreen);
        mapScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeMap();
                    openMenu();
                }
                else if (id == 2)
                {
                    // The retry count is reset for a fresh start. The level is set as the screen
                    // before the map is disposed.
                    BaseLevel.retryCount = 0;
                    startLevelById(dataNumber);
                    disposeMap();
                }
                else if (id == 2001)
                {
                    // Type and stage are read from the map before disposeMap nulls mapScreen.
                    int type = mapScreen.getRewardType();
                    int stage = mapScreen.getLevelId();
                    BaseLevel.retryCount = 0;
                    startLevel(type, stage);
                    disposeMap();
                }
                else if (id == 3)
                {
                    // id 3 refreshes mapPosition and reports counts 5 and 6, keeping the map open.
                    mapPosition = mapScreen.getTotalScore();
                    platform.onCount(5);
                    platform.onCount(6);
                }
                else if (id == 4)
                {
                    platform.onCount(7);
                }
                else if (id == 5)
                {
                    disposeMap();
                    // dataNumber is the shop type passed on to openShop, 1 to 3.
                    openShop(dataNumber);
                }
                else if (id == 6)
                {
                    disposeMap();
                    openReward();
                }
                else if (id == 7)
                {
                    disposeMap();
                    openDiary();
                }
                else if (id == 8)
                {
                    disposeMap();
                    openIapShop();
                }
            }
        });

        mapPosition = mapScreen.getTotalScore();
        platform.onCount(5);
        soundPlayer.playMusic("intro.ogg");
        platform.onMessage("level_map");
    }

    /**
     * Builds a fresh diary screen; notify id 1 closes it and returns to the map.
     */
    private void openDiary()
    {
        diaryScreen = new DiaryScreen();
        setScreen(diaryScreen);
        diaryScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeDiary();
                    returnToMap();
                }
            }
        });
        platform.onMessage("diary");
    }

    /**
     * The listener is attached before setScreen. id 1 returns to the map and id 3 rebuilds the
     * screen. id 2 with dataNumber 1 to 5 reports counts 11 to 15 and logs an event, and 1 also
     * marks the like page as visited.
     */
    private void openReward()
    {
        rewardScreen = new Inventory();
        rewardScreen.setListener(new BaseScreen.NotifyListener()
        {
            @Override
            public void onNotify(int id, int dataNumber)
            {
                if (id == 1)
                {
                    disposeReward();
                    returnToMap();
                }
                else if (id == 3)
                {
                    disposeReward();
                    openReward();
                }
                else if (id == 2)
                {
                    if (dataNumber == 1)
                    {
                        saveData.setLikePageVisited(true);
                        platform.onCount(11);
                        logEvent("reward_like_fb_clicked");
                    }
                    if (dataNumber == 2)
                    {
                        platform.onCount(12);
                        logEvent("reward_share_clicked");
                    }
                    if (dataNumber == 3)
                    {
                        platform.onCount(13);
                        logEvent("reward_login_clicked");
                    }
                    if (dataNumber == 4)
                    {
                        platform.onCount(14);
                        logEvent("reward_plus_clicked");
                    }
                    if (dataNumber == 5)
                    {
                        platform.onCount(15);
                        logEvent("reward_video_clicked");
                    }
                }
            }
        });
        setScreen(rewardScreen);
        platform.onMessage("reward screen");
        platform.onCount(28);
    }

    /**
     * Checks the reward screen, then a live level, then the in-app shop, and acts only on the
     * first that is open. It adds pending reward coins, calls the level's grantReward, or lends
     * the sword.
     */
    public void handleBack()
    {
        if (rewardScreen != null)
        {
            Inventory.rewardPending = true;
            rewardScreen.refresh();
            logEvent("get_reward_coins");
        }
        else if (currentLevel != null)
        {
            currentLevel.grantReward();
        }
        else if (iapScreen != null)
        {
            saveData.setSwordBonus(1);
            // Stores the day of the month, 1 to 31, from Date.getDate as the borrow day.
            saveData.setSwordBorrowDay(new Date().getDate());
            disposeIap();
            returnToMap();
            logEvent("get_reward_borrow_sword");
        }
    }

    /**
     * SKU stored on the last in-app shop notify id 1000, or null before any.
     */
    public String getIapTitle()
    {
        return iapTitle;
    }

    /**
     * Score read from the map when it last opened or sent id 3.
     */
    public int getMapPosition()
    {
        return mapPosition;
    }

    @Override
    public void create()
    {
        // Static fields outlive a single create call within one process, so each shared value is
        // reset here before reloading.
        atlas = null;
        // Outside debug mode all logging is turned off.
        if (!GameConfig.debugMode) Gdx.app.setLogLevel(Application.LOG_NONE);
        isReady = false;

        BaseLevel.instanceCount = 0;
        IapShop.skus.clear();
        MainMenuScreen.introDelay = 0;

        localizer = new Localizer(Gdx.files.internal("lang.csv"));

        saveData = new SaveData();
        saveData.incrementSessions();
        // A saved language of -1 means none has been chosen yet, so the localizer keeps its
        // default.
        if (saveData.getLang() != -1) localizer.setLanguage(saveData.getLang());
        newsItems = null;

        TitleBanner.scrollOffset = 0;
        thumbnailUrl = null;
        MapScreen.ThumbnailBox.clearCache();
        // Catching the back key routes the system back button to the game.
        Gdx.input.setCatchBackKey(true);

        // Sets up the shared 512 by 512 frame buffer, released in dispose.
        BufferedActor.initFrameBuffer(512, 512);

        assets = new AssetManager();
        // Everything is only queued here. The LoadingScreen drives the manager, and onLoaded fires
        // when all of it is done.
        assets.load("images/pack.atlas", TextureAtlas.class);
        // GameConfig.useMp3Audio selects the mp3 set or the ogg set. The ogg set still queues
        // motorbike, brick, gun, cash and boo as mp3, so those files are needed in both builds.
        if (GameConfig.useMp3Audio)
        {
            assets.load("musics/intro.mp3", Music.class);
            assets.load("musics/finish.mp3", Music.class);
            assets.load("musics/stage_music1.mp3", Music.class);
            assets.load("musics/stage_music2.mp3", Music.class);
            assets.load("musics/stage_music3.mp3", Music.class);
            assets.load("musics/stage_music4.mp3", Music.class);
            assets.load("musics/boss_music3.mp3", Music.class);
            assets.load("musics/boss_music4.mp3", Music.class);
            assets.load("musics/boss_music5.mp3", Music.class);
            assets.load("musics/boss_music6.mp3", Music.class);
            assets.load("musics/energy.mp3", Music.class);
            assets.load("musics/footstep.mp3", Music.class);
            assets.load("musics/music_magic.mp3", Music.class);
            assets.load("musics/wings.mp3", Music.class);
            assets.load("musics/sleeping.mp3", Music.class);
            assets.load("musics/snoring.mp3", Music.class);

            assets.load("sounds/button.mp3", Sound.class);
            assets.load("sounds/coin.mp3", Sound.class);
            assets.load("sounds/eat.mp3", Sound.class);
            assets.load("sounds/enemy3_fall.mp3", Sound.class);
            assets.load("sounds/frog.mp3", Sound.class);
            assets.load("sounds/hehe.mp3", Sound.class);
            assets.load("sounds/hihi.mp3", Sound.class);
            assets.load("sounds/hit.mp3", Sound.class);
            assets.load("sounds/hit2.mp3", Sound.class);
            assets.load("sounds/jump.mp3", Sound.class);
            assets.load("sounds/kame.mp3", Sound.class);
            assets.load("sounds/knife.mp3", Sound.class);
            assets.load("sounds/lantern_on.mp3", Sound.class);
            assets.load("sounds/owl.mp3", Sound.class);
            assets.load("sounds/take_item.mp3", Sound.class);
            assets.load("sounds/gameover.mp3", Sound.class);
            assets.load("sounds/whip.mp3", Sound.class);
            assets.load("sounds/hup.mp3", Sound.class);
            assets.load("sounds/hah.mp3", Sound.class);
            assets.load("sounds/hah_mini.mp3", Sound.class);
            assets.load("sounds/auw.mp3", Sound.class);
            assets.load("sounds/auw_mini.mp3", Sound.class);
            assets.load("sounds/wolf.mp3", Sound.class);
            assets.load("sounds/ghost1.mp3", Sound.class);
            assets.load("sounds/whoosh.mp3", Sound.class);
            assets.load("sounds/motorbike.mp3", Sound.class);
            assets.load("sounds/crash.mp3", Sound.class);

            assets.load("sounds/brick.mp3", Sound.class);
            assets.load("sounds/gun.mp3", Sound.class);
            assets.load("sounds/cash.mp3", Sound.class);
            assets.load("sounds/vanishing.mp3", Sound.class);
            assets.load("sounds/laser.mp3", Sound.class);
            assets.load("sounds/explosion.mp3", Sound.class);
            assets.load("sounds/enemy4.mp3", Sound.class);
            assets.load("sounds/gate.mp3", Sound.class);
            assets.load("sounds/claw.mp3", Sound.class);
            assets.load("sounds/claw2.mp3", Sound.class);
            assets.load("sounds/claw3.mp3", Sound.class);
            assets.load("sounds/quake.mp3", Sound.class);
            assets.load("sounds/hit_ground.mp3", Sound.class);
            assets.load("sounds/boss1.mp3", Sound.class);
            assets.load("sounds/close_range1.mp3", Sound.class);
            assets.load("sounds/close_range2.mp3", Sound.class);
            assets.load("sounds/scream.mp3", Sound.class);

            assets.load("sounds/cat.mp3", Sound.class);
            assets.load("sounds/skeleton.mp3", Sound.class);
            assets.load("sounds/skeleton_destroyed.mp3", Sound.class);
            assets.load("sounds/skeleton_throw.mp3", Sound.class);
            assets.load("sounds/owl1.mp3", Sound.class);
            assets.load("sounds/owl2.mp3", Sound.class);
            assets.load("sounds/owl3.mp3", Sound.class);
            assets.load("sounds/check_point.mp3", Sound.class);

            assets.load("sounds/boo.mp3", Sound.class);
            assets.load("sounds/slip.mp3", Sound.class);
            assets.load("sounds/shield.mp3", Sound.class);
            assets.load("sounds/fume.mp3", Sound.class);
            assets.load("sounds/fume_on.mp3", Sound.class);
            assets.load("sounds/tuyul1.mp3", Sound.class);
            assets.load("sounds/tuyul2.mp3", Sound.class);

            assets.load("sounds/special.mp3", Sound.class);
            assets.load("sounds/teflon.mp3", Sound.class);
            assets.load("sounds/water_drop1.mp3", Sound.class);
            assets.load("sounds/water_drop2.mp3", Sound.class);
            assets.load("sounds/water_drop3.mp3", Sound.class);
            assets.load("sounds/switch.mp3", Sound.class);
            assets.load("sounds/laugh.mp3", Sound.class);
            assets.load("sounds/alarm.mp3", Sound.class);
            assets.load("sounds/hehe_mini.mp3", Sound.class);
            assets.load("sounds/bat_attack.mp3", Sound.class);
        }
        else
        {
            assets.load("musics/intro.ogg", Music.class);
            assets.load("musics/finish.ogg", Music.class);
            assets.load("musics/stage_music1.ogg", Music.class);
            assets.load("musics/stage_music2.ogg", Music.class);
            assets.load("musics/stage_music3.ogg", Music.class);
            assets.load("musics/stage_music4.ogg", Music.class);
            assets.load("musics/boss_music3.ogg", Music.class);
            assets.load("musics/boss_music4.ogg", Music.class);
            assets.load("musics/boss_music5.ogg", Music.class);
            assets.load("musics/boss_music6.ogg", Music.class);
            assets.load("musics/energy.ogg", Music.class);
            assets.load("musics/footstep.ogg", Music.class);
            assets.load("musics/music_magic.ogg", Music.class);
            assets.load("musics/wings.ogg", Music.class);
            assets.load("musics/sleeping.ogg", Music.class);
            assets.load("musics/snoring.ogg", Music.class);

            assets.load("sounds/button.ogg", Sound.class);
            assets.load("sounds/coin.ogg", Sound.class);
            assets.load("sounds/eat.ogg", Sound.class);
            assets.load("sounds/enemy3_fall.ogg", Sound.class);
            assets.load("sounds/frog.ogg", Sound.class);
            assets.load("sounds/hehe.ogg", Sound.class);
            assets.load("sounds/hihi.ogg", Sound.class);
            assets.load("sounds/hit.ogg", Sound.class);
            assets.load("sounds/hit2.ogg", Sound.class);
            assets.load("sounds/jump.ogg", Sound.class);
            assets.load("sounds/kame.ogg", Sound.class);
            assets.load("sounds/knife.ogg", Sound.class);
            assets.load("sounds/lantern_on.ogg", Sound.class);
            assets.load("sounds/owl.ogg", Sound.class);
            assets.load("sounds/take_item.ogg", Sound.class);
            assets.load("sounds/gameover.ogg", Sound.class);
            assets.load("sounds/whip.ogg", Sound.class);
            assets.load("sounds/hup.ogg", Sound.class);
            assets.load("sounds/hah.ogg", Sound.class);
            assets.load("sounds/hah_mini.ogg", Sound.class);
            assets.load("sounds/auw.ogg", Sound.class);
            assets.load("sounds/auw_mini.ogg", Sound.class);
            assets.load("sounds/wolf.ogg", Sound.class);
            assets.load("sounds/ghost1.ogg", Sound.class);
            assets.load("sounds/whoosh.ogg", Sound.class);
            assets.load("sounds/motorbike.mp3", Sound.class);
            assets.load("sounds/crash.ogg", Sound.class);

            assets.load("sounds/brick.mp3", Sound.class);
            assets.load("sounds/gun.mp3", Sound.class);
            assets.load("sounds/cash.mp3", Sound.class);
            assets.load("sounds/vanishing.ogg", Sound.class);
            assets.load("sounds/laser.ogg", Sound.class);
            assets.load("sounds/explosion.ogg", Sound.class);
            assets.load("sounds/enemy4.ogg", Sound.class);
            assets.load("sounds/gate.ogg", Sound.class);
            assets.load("sounds/claw.ogg", Sound.class);
            assets.load("sounds/claw2.ogg", Sound.class);
            assets.load("sounds/claw3.ogg", Sound.class);
            assets.load("sounds/quake.ogg", Sound.class);
            assets.load("sounds/hit_ground.ogg", Sound.class);
            assets.load("sounds/boss1.ogg", Sound.class);
            assets.load("sounds/close_range1.ogg", Sound.class);
            assets.load("sounds/close_range2.ogg", Sound.class);
            assets.load("sounds/scream.ogg", Sound.class);

            assets.load("sounds/cat.ogg", Sound.class);
            assets.load("sounds/skeleton.ogg", Sound.class);
            assets.load("sounds/skeleton_destroyed.ogg", Sound.class);
            assets.load("sounds/skeleton_throw.ogg", Sound.class);
            assets.load("sounds/owl1.ogg", Sound.class);
            assets.load("sounds/owl2.ogg", Sound.class);
            assets.load("sounds/owl3.ogg", Sound.class);
            assets.load("sounds/check_point.ogg", Sound.class);

            assets.load("sounds/boo.mp3", Sound.class);
            assets.load("sounds/slip.ogg", Sound.class);
            assets.load("sounds/shield.ogg", Sound.class);
            assets.load("sounds/fume.ogg", Sound.class);
            assets.load("sounds/fume_on.ogg", Sound.class);
            assets.load("sounds/tuyul1.ogg", Sound.class);
            assets.load("sounds/tuyul2.ogg", Sound.class);

            assets.load("sounds/special.ogg", Sound.class);
            assets.load("sounds/teflon.ogg", Sound.class);
            assets.load("sounds/water_drop1.ogg", Sound.class);
            assets.load("sounds/water_drop2.ogg", Sound.class);
            assets.load("sounds/water_drop3.ogg", Sound.class);
            assets.load("sounds/switch.ogg", Sound.class);
            assets.load("sounds/laugh.ogg", Sound.class);
            assets.load("sounds/alarm.ogg", Sound.class);
            assets.load("sounds/hehe_mini.ogg", Sound.class);
            assets.load("sounds/bat_attack.ogg", Sound.class);
        }

        platform.onCount(-1);

        // The loading screen plays hihi in the queued format, or nothing when muted, by passing
        // null.
        String s = "sounds/hihi.mp3";
        if (!GameConfig.useMp3Audio) s = "sounds/hihi.ogg";
        if (saveData.isMuted()) s = null;

        setScreen(new LoadingScreen(assets, "logo.png", s, loadDoneListener));
    }

    @Override
    public void dispose()
    {
        // On desktop a leftover local screenshot file is deleted when present.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            FileHandle f = Gdx.files.local("pocong_hunter_screenshot.png");
            if (f.exists()) f.delete();
        }

        // Cached backgrounds, the frame buffer and the purchase manager are released before
        // BaseGame.
        textureCache.unloadAll();
        BufferedActor.releaseFrameBuffer();
        if (purchases != null) purchases.dispose();
        super.dispose();
        // The loaded atlas, musics and sounds.
        assets.dispose();
    }

    /**
     * Forwards the bounds to the live level's dismissTopDialog; it does nothing without a level.
     */
    public void updateLevelView(Rectangle bounds)
    {
        if (currentLevel != null) currentLevel.dismissTopDialog(bounds);
    }

    /**
     * Each known SKU gets a localized name (strings 39, 40, 41 or 44) and an icon, and an unknown
     * SKU is still added with an empty name and icon. The price loses non-ASCII characters and
     * whitespace, then "IDR" becomes "Rp ". For example "IDR 15,000" becomes "IDR15,000" and then
     * "Rp 15,000".
     */
    public void applyPrice(String sku, String price)
    {
        String name = "";
        String img = "";
        if (sku.equals("sku_sword"))
        {
            name = localizer.getString(39);
            img = "sword_icon";
        }
        else if (sku.equals("sku_coins_2500"))
        {
            name = localizer.getString(40);
            img = "coin_bag_icon";
        }
        else if (sku.equals("sku_coins_5000"))
        {
            name = localizer.getString(41);
            img = "coin_bag2_icon";
        }
        else if (sku.equals("sku_bag_1"))
        {
            name = localizer.getString(44);
            img = "bag1_icon";
        }
        price = stripNonAscii(price).replaceAll("\\s+", "");
        price = price.replace("IDR", "Rp ");
        IapShop.addSku(sku, price, img, name);
        // An open map refreshes its special icons so new prices show at once.
        if (mapScreen != null) mapScreen.restoreSpecialIcons();
    }

    /**
     * Asks the purchase manager about four fixed SKUs. Only those with information that is neither
     * null nor UNAVAILABLE have their price applied.
     */
    public void refreshPurchases()
    {
        Array<String> skus = new Array<String>();
        skus.add("sku_coins_2500");
        skus.add("sku_coins_5000");
        skus.add("sku_sword");
        skus.add("sku_bag_1");

        for (String sku : skus)
        {
            Information inf = purchases.getInformation(sku);
            if (inf != null && inf != Information.UNAVAILABLE)
            {
                String price = inf.getLocalPricing();
                applyPrice(sku, price);
            }
        }
    }

    public void refreshReward()
    {
        // Does nothing unless the reward screen is open.
        if (rewardScreen != null) rewardScreen.refresh();
    }

    /**
     * The XML is stored even when it lacks the "<breakingnews>" marker, so a later language change
     * can retry it. Without the marker nothing is parsed.
     */
    public void applyNews(String xml)
    {
        Gdx.app.log("PocongGame", "Set news");
        newsXml = xml;

        if (xml.contains("<breakingnews>"))
        {
            XmlReader reader = new XmlReader();
            XmlReader.Element root = reader.parse(xml);
            XmlReader.Element active = root.getChildByName("active");
            String mode = active.getAttribute("mode");

            Array<XmlReader.Element> news = root.getChildByName("news").getChildrenByName("entry");
            Array<XmlReader.Element> filter = new Array<XmlReader.Element>();

            // Saved language 1 keeps entries whose lang attribute is "id"; any other language
            // keeps "en".
            String lang = saveData.getLang() == 1 ? "id" : "en";
            for (XmlReader.Element item : news)
            {
                if (item.getAttribute("lang").equals(lang)) filter.add(item);
            }

            if (filter.size != 0)
            {
                Array<XmlReader.Element> display = new Array<XmlReader.Element>();
                // Mode "0" picks random entries and mode "1" picks listed ids. Any other mode
                // leaves display empty.
                if (mode.equals("0"))
                {
                    // count stays 0 when no display element has mode "random", so nothing is
                    // picked.
                    int count = 0;

                    for (XmlReader.Element item : root.getChildrenByName("display"))
                    {
                        if (item.getAttribute("mode").equals("random"))
                        {
                            count = item.getIntAttribute("count");
                            break;
                        }
                    }

                    // When count covers every entry all are shown; for example 3 entries and count
                    // 5 shows all 3. Otherwise each pick is removed from filter, so no entry
                    // repeats.
                    if (filter.size <= count)
                    {
                        display.addAll(filter);
                    }
                    else
                    {
                        while (count > 0)
                        {
                            int i = MathUtils.random(0, filter.size - 1);
                            display.add(filter.get(i));
                            filter.removeIndex(i);
                            count--;
                        }
                    }
                }
                else if (mode.equals("1"))
                {
                    String[] ids = new String[0];
                    for (XmlReader.Element item : root.getChildrenByName("display"))
                    {
                        if (item.getAttribute("mode").equals("select"))
                        {
                            ids = item.getAttribute("id").split(",");
                            break;
                        }
                    }

                    // The order follows the id list, so "2,1" shows entry 2 first. An id matching
                    // several entries adds each of them.
                    for (String id : ids)
                    {
                        for (XmlReader.Element item : filter)
                        {
                            if (item.getAttribute("id").equals(id)) display.add(item);
                        }
                    }
                }

                // newsItems is replaced only when something was picked; otherwise its earlier
                // value stays.
                if (display.size > 0)
                {
                    newsItems = new Array();
                    for (XmlReader.Element item : display)
                    {
                        newsItems.add(item.getText());
                    }
                }
            }
        }
    }

    @Override
    public void pause()
    {
        // Saved data is written before the app pauses; the null check covers a pause before create
        // has built it.
        if (saveData != null) saveData.flush();
        super.pause();
    }

    @Override
    public void render()
    {
        super.render();
        // The audio is ticked with the frame delta only after loading has built soundPlayer.
        if (soundPlayer != null) soundPlayer.update(Gdx.graphics.getDeltaTime());
    }

}
