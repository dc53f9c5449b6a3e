/*
 * Holds the game's settings as public static fields that any code can read or change at runtime,
 * plus a table that maps level numbers to background names. Nothing here is per-instance, so a
 * change made by one screen is seen by every other reader for the rest of the process. The map is
 * the only final field, and its contents are set once when the class loads.
 */
package app.assets;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract and holds only static members, so it works as a namespace; there is no
 * instance state to construct or pass around.
 */
public abstract class GameConfig {
    public static int levelCount = 53;
    public static int bonusCount = 5;
    public static boolean debugMode = false;
    public static boolean adsEnabled = false;
    public static String adsMapName = "";
    public static boolean paidVersion = false;
    public static boolean backButtonEnabled = true;
    public static boolean saveEnabled = true;
    public static boolean moreGamesEnabled = true;
    public static boolean useMp3Audio = false;
    public static boolean creditsEnabled = true;
    public static int startLives = 3;
    public static int heroHealth = 5;
    public static int coinsPerLevel = 50;
    public static int helpAfterFailures = 5;
    public static int bossHealthPercent = 100;
    public static int coinThreshold = 75;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean tipsEnabled = true;
    public static boolean animationsEnabled = true;
    public static boolean iapShopEnabled = false;
    public static int starsEarned = 0;
    public static int itemShopDiscount = 0;
    public static int upgradeShopDiscount = 0;
    public static int extendedShopDiscount = 0;
    public static boolean premiumUnlocked = false;
    // Levels: tile shading, the retry-by-video offer on game over, the progress the bat offer needs.
    public static boolean shadeTiles = false;
    public static boolean retryVideoEnabled = true;
    public static int batRequirement = 0;
    /**
     * Raw map from Integer level keys to background names, filled by the static block below; final
     * only fixes the reference, so entries can still be added or replaced later.
     */
    public static final Map levelBackgrounds = new HashMap();

    static {
        levelBackgrounds.put(6, "level_bg");
        levelBackgrounds.put(7, "level_bg");
        levelBackgrounds.put(8, "level_bg");
        levelBackgrounds.put(9, "level_bg");
        levelBackgrounds.put(10, "level_bg");
        levelBackgrounds.put(1001, "level_bg");
        levelBackgrounds.put(11, "level_bg3");
        levelBackgrounds.put(12, "level_bg3");
        levelBackgrounds.put(13, "level_bg3");
        levelBackgrounds.put(14, "level_bg3");
        levelBackgrounds.put(15, "level_bg3");
        levelBackgrounds.put(16, "level_bg3");
        levelBackgrounds.put(17, "level_bg3");
        levelBackgrounds.put(18, "level_bg3");
        levelBackgrounds.put(19, "level_bg3");
        levelBackgrounds.put(20, "level_bg3");
        levelBackgrounds.put(1002, "level_bg3");
        levelBackgrounds.put(21, "level_bg4");
        levelBackgrounds.put(22, "level_bg4");
        levelBackgrounds.put(23, "level_bg4");
        levelBackgrounds.put(24, "level_bg4");
        levelBackgrounds.put(25, "level_bg4");
        levelBackgrounds.put(26, "level_bg4");
        levelBackgrounds.put(27, "level_bg4");
        levelBackgrounds.put(28, "level_bg4");
        levelBackgrounds.put(29, "level_bg4");
        levelBackgrounds.put(30, "level_bg4");
        levelBackgrounds.put(1003, "level_bg4");
        levelBackgrounds.put(31, "level_bg5");
        levelBackgrounds.put(32, "level_bg5");
        levelBackgrounds.put(33, "level_bg5");
        levelBackgrounds.put(34, "level_bg5");
        levelBackgrounds.put(35, "level_bg5");
        levelBackgrounds.put(36, "level_bg5");
        levelBackgrounds.put(37, "level_bg5");
        levelBackgrounds.put(38, "level_bg5");
        levelBackgrounds.put(39, "level_bg5");
        levelBackgrounds.put(40, "level_bg5");
        levelBackgrounds.put(1004, "level_bg5");
        levelBackgrounds.put(41, "level_bg6");
        levelBackgrounds.put(42, "level_bg6");
        levelBackgrounds.put(43, "level_bg6");
        levelBackgrounds.put(44, "level_bg6");
        levelBackgrounds.put(45, "level_bg6");
        levelBackgrounds.put(46, "level_bg6");
        levelBackgrounds.put(47, "level_bg6");
        levelBackgrounds.put(48, "level_bg6");
        levelBackgrounds.put(49, "level_bg6");
        levelBackgrounds.put(50, "level_bg6");
        levelBackgrounds.put(1005, "level_bg6");
        levelBackgrounds.put(51, "level_bg7");
        levelBackgrounds.put(52, "level_bg7");
        levelBackgrounds.put(53, "level_bg7");
        levelBackgrounds.put(54, "level_bg7");
        levelBackgrounds.put(55, "level_bg7");
        levelBackgrounds.put(56, "level_bg7");
        levelBackgrounds.put(57, "level_bg7");
        levelBackgrounds.put(58, "level_bg7");
        levelBackgrounds.put(59, "level_bg7");
        levelBackgrounds.put(60, "level_bg7");
        levelBackgrounds.put(1006, "level_bg7");
    }
}
