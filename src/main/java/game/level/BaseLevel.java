/*
 * Runs one side-scrolling level: it builds the world from a TMX map, drives the hero from keys or
 * on-screen buttons, routes every collision to game rules, and handles death, checkpoint retry,
 * completion and video rewards. buildScreen fills the effect pools and schedules loadNextStep or
 * loadLevel. loadLevel turns map layers into tile renderers and map objects into actors through
 * spawnFromObject, then builds the HUD and sets state to 1. From then on, onUpdate polls input and
 * timers while state is 1, and onCollide hands each contact pair to onHeroContact,
 * handleAttackContact or handleEnemyCollision. The state field gates pausing, death and
 * completion, and child actors report back through ActionListener callbacks keyed by small integer
 * event types.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.animation.Animator;
import app.assets.ValueMaps;
import app.assets.GameConfig;
import app.assets.PocongGame;
import app.bat.Bat;
import app.bat.BatOffer;
import app.bat.Dart;
import app.bat.HelperBat;
import app.bat.Whirl;
import app.boss.BurstAttacker;
import app.boss.Clawer;
import app.boss.ComboSkeletonEnemy;
import app.boss.Crusher;
import app.boss.Enemy;
import app.boss.FlyingEnemy;
import app.boss.GunnerEnemy;
import app.boss.HarleyKunti;
import app.boss.KuntiJumper;
import app.boss.KuntiKnifeBoss;
import app.boss.KuntiKnifeThrower;
import app.boss.LaserPocong;
import app.boss.Missile;
import app.boss.Pocong;
import app.boss.SkeletonEnemy;
import app.boss.Stomper;
import app.boss.SwingEnemy;
import app.boss.TuyulBoss;
import app.boss.WalkerEnemy;
import app.core.BaseGame;
import app.core.Scheduler;
import app.core.UiUtils;
import app.event.ActionListener;
import app.event.GameEvent;
import app.light.DarknessLayer;
import app.map.TileLayer;
import app.physics.PhysicsActor;
import app.physics.PhysicsWorld;
import app.physics.WorldScreen;
import app.ui.dialog.AnnouncementDialog;
import app.ui.dialog.BagIcon;
import app.ui.dialog.BlastButton;
import app.ui.dialog.BonusTally;
import app.ui.dialog.CoinCounter;
import app.ui.dialog.ControlPad;
import app.ui.dialog.ConversationDialog;
import app.ui.dialog.GameOverDialog;
import app.ui.dialog.HeroHealth;
import app.ui.dialog.Effect;
import app.ui.dialog.LanternTimer;
import app.ui.dialog.MaskTimer;
import app.ui.dialog.OwlTimer;
import app.ui.dialog.PauseMenu;
import app.ui.dialog.RowLayout;
import app.util.Checks;
import game.items.EnergyDrink;
import game.items.Food;
import game.items.Gem;
import game.items.ImprovedShield;
import game.items.Item;
import game.items.Kamehameha;
import game.items.Lantern;
import game.items.Mask;
import game.items.MiniCompo;
import game.items.Shield;
import game.items.TriggeredLantern;
import game.items.VanishingPotion;

/**
 * addActorTo and removeActorLater are overridden so that coinList, enemies, listener attachment
 * and DarknessLayer registration stay in step with the world, whatever code adds or removes the
 * actor.
 */
public class BaseLevel extends WorldScreen {
    /**
     * Static, so it keeps counting across level instances; the game-over dialog bumps it on both
     * retry choices and completeLevel reports it as retry_count.
     */
    public static int retryCount;
    /**
     * Only the constructor touches it, adding one per level built.
     */
    public static int instanceCount;
    /**
     * Maps name plus suffix to the first Animator loaded for that key; getCachedAnimation hands
     * out copies of it, and dispose releases every entry and nulls the map.
     */
    private static Map animationCache;
    private Music music;
    protected String tmxPath;
    private Image fullIcon;
    /**
     * Index handed to each AdBoard in map order, so the first "ads" object gets 0, the next 1, and
     * so on.
     */
    private int adCount;
    /**
     * Seconds left of a MiniCompo effect. While positive it blocks item 6, the owl, wolf and stage
     * music through isPlayable; onUpdate counts it down and calls endBoost once it drops below
     * zero.
     */
    private float speedBoostTime;
    /**
     * Frames to wait before the next coin overlap scan; onUpdate resets it to 3, so coins are
     * tested on every fourth frame.
     */
    private int coinCheckCountdown;
    /**
     * Wait before the next finish-distance check: 0.3 s between checks, 10 s after a croak has
     * played.
     */
    private float frogTimer;
    private Image screenshotImage;
    /**
     * Cropped frame waiting to become the game-over picture; saveScreenshot, or onScreenshotReady
     * once the level is disposed, frees it and sets it to null.
     */
    private Pixmap screenshotPixmap;
    /**
     * Map coins plus enemy coin drops; used only for the load log.
     */
    private int coinCount;
    private int enemyCount;
    /**
     * Set once the background thread has made the capture opaque; restoreCheckpoint clears it so
     * the next death starts fresh.
     */
    private boolean screenshotReady;
    /**
     * Kame fire button; it is shown only while energyCount is above zero, and onUpdate reads the
     * shoot input only while it is visible.
     */
    private BlastButton energyBar;
    /**
     * Counts down to the next music check in onUpdate; while negative, the check runs every frame.
     */
    private float musicTimer;
    /**
     * Zoom that onUpdate eases toward while zooming is set: 0.7 after "hero_on_mini", 1.2 after
     * "hero_on_maxi".
     */
    private float targetZoom;
    private float wolfTimer;
    private TiledMap tiledMap;
    /**
     * Last Checkpoint the hero touched; while non-null, a retry from the game-over dialog restarts
     * here instead of asking the listener to restart the level.
     */
    private Checkpoint checkpoint;
    /**
     * While positive, the hero takes a hit every frame unless pressed; shakeScreen sets it to
     * quakeDuration.
     */
    private float quakeTimer;
    /**
     * Map size in pixels, tiles times tile size, set by loadLevel; it bounds the camera and places
     * the edge walls.
     */
    private int mapWidth;
    private int mapHeight;
    // 1 playing, 2 paused, 3 hero dead, 4 level completed
    protected int state;
    protected Hero hero;
    protected PhysicsActor finishActor;
    /**
     * Cooldown that keeps owl hoots at least 3.6 s apart.
     */
    private float owlTimer;
    /**
     * Last "cp2" marker touched; at death, enemies to its right are queued in pendingEnemies and
     * revived on a checkpoint retry.
     */
    private Platform checkpointTrigger;
    /**
     * These kill counters grow only for enemies whose health bar is enabled, so respawned enemies,
     * whose bar respawnObjects turns off, add nothing.
     */
    protected int pocongKills;
    protected int walkerKills;
    protected int coins;
    protected int kuntiKills;
    protected int kills;
    protected ImageButton backButton;
    protected CoinCounter coinCounter;
    private LoadingOverlay loadingOverlay;
    protected HeroHealth heroHealth;
    protected BagIcon bagIcon;
    private AnnouncementDialog introDialog;
    protected Inventory inventory;
    private String levelBackground;
    private LanternTimer lanternTimer;
    private Texture backgroundTexture;
    private OwlTimer owlTimerView;
    private MaskTimer maskTimer;
    private ControlPad controlPad;
    private ImageButton jumpButton;
    private ImageButton attackButton;
    /**
     * Which video reward grantReward pays out: 1 continue, 5 continue plus food, 2 boss help, 3
     * double coins, 4 bat, anything else doubles the bonus tally. grantReward resets it to -1
     * afterwards.
     */
    protected int rewardType;
    private GameOverDialog gameOverDialog;
    private BonusTally bonusTally;
    private RowLayout rowLayout;
    /**
     * Z index of the first spawned actor; "cp" objects placed later take it so they draw at that
     * depth.
     */
    private int checkpointZIndex;
    /**
     * Each pool creates objects on demand, and most hand the new object its own pool.
     * kameExplosionPool and coinItemPool do not, and removeActorLater frees those two itself.
     */
    private Pool dustPool = new Pool() {
        @Override
        protected HitEffect newObject() {
            return new HitEffect(BaseLevel.this.dustPool);
        }
    };
    protected Pool coinPool = new Pool() {
        @Override
        protected CoinPickup newObject() {
            return new CoinPickup(BaseLevel.this.coinPool);
        }
    };
    private Pool knifePool = new Pool() {
        @Override
        protected PooledKnife newObject() {
            return new PooledKnife(BaseLevel.this.knifePool);
        }
    };
    private Pool kamePool = new Pool() {
        @Override
        protected KameBlast newObject() {
            return new KameBlast(BaseLevel.this.kamePool);
        }
    };
    private Pool smallKamePool = new Pool() {
        @Override
        protected KameBlast newObject() {
            return new SmallKameBlast(BaseLevel.this.smallKamePool);
        }
    };
    private Pool kameExplosionPool = new Pool() {
        @Override
        protected KameExplosion newObject() {
            return new KameExplosion();
        }
    };
    private Pool enemyBulletPool = new Pool() {
        @Override
        protected EnemyBullet newObject() {
            return new EnemyBullet(BaseLevel.this.enemyBulletPool);
        }
    };
    private Pool bulletExplosionPool = new Pool() {
        @Override
        protected BulletExplosion newObject() {
            return new BulletExplosion(BaseLevel.this.bulletExplosionPool);
        }
    };
    private Pool brickPool = new Pool() {
        @Override
        protected FallingBrick newObject() {
            return new FallingBrick(BaseLevel.this.brickPool);
        }
    };
    private Pool dartHitPool = new Pool() {
        @Override
        protected Dart.Hit newObject() {
            return new Dart.Hit(BaseLevel.this.dartHitPool);
        }
    };
    /**
     * Enemies to the right of checkpointTrigger at death; retryFromCheckpoint revives them and
     * empties the list.
     */
    private Array pendingEnemies = new Array<>();
    private Pool rockPool = new Pool() {
        @Override
        protected FallingRock newObject() {
            return new FallingRock(BaseLevel.this.rockPool);
        }
    };
    private Pool smokePool = new Pool() {
        @Override
        protected SmokeParticle newObject() {
            return new SmokeParticle(BaseLevel.this.smokePool);
        }
    };
    private Pool debrisPool = new Pool() {
        @Override
        protected Particle newObject() {
            return new Particle(BaseLevel.this.debrisPool);
        }
    };
    private Pool sparkPool = new Pool() {
        @Override
        protected DustPuff newObject() {
            return new DustPuff(BaseLevel.this.sparkPool);
        }
    };
    private Pool coinItemPool = new Pool() {
        @Override
        protected Coin newObject() {
            return new Coin();
        }
    };
    protected Pool shotPool = new Pool() {
        @Override
        protected Fume newObject() {
            return new Fume(BaseLevel.this.shotPool);
        }
    };
    /**
     * Kame shots held; addEnergy adds to it and fireKame takes one per shot.
     */
    private int energyCount = 0;
    /**
     * The constructor rewrites this default from the level number.
     */
    protected String musicName = "stage_music1.ogg";
    /**
     * Live enemies in the world, kept by addActorTo and removeActorLater; fireKame, the boost
     * effects and death handling walk this list.
     */
    protected final Array enemies = new Array<>();
    protected float elapsedTime = 0.0f;
    private Bat bat = null;
    /**
     * Coins currently in the world, tested against the hero every fourth frame.
     */
    private Array coinList = new Array<>();
    /**
     * Coins collected during one scan. They are removed only after the scan because
     * removeActorLater drops coins from coinList, the array being iterated.
     */
    private Array pendingCoins = new Array<>();
    /**
     * Type 1 counts a kill only for enemies with an enabled health bar and then hoots the owl
     * unless the hero is energized. Type 2 goes to the onEnemyRemoved hook.
     */
    private ActionListener enemyListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            Enemy enemy = (Enemy) source;
            if (type == 1) {
                if (enemy.isHealthBarEnabled()) {
                    BaseLevel.this.kills++;
                    if (enemy instanceof Pocong) {
                        BaseLevel.this.pocongKills++;
                    } else if (enemy instanceof WalkerEnemy) {
                        BaseLevel.this.walkerKills++;
                    } else if (enemy instanceof KuntiJumper) {
                        BaseLevel.this.kuntiKills++;
                    }
                }
                if (!BaseLevel.this.hero.isEnergized()) {
                    BaseLevel.this.playOwlSound();
                    return;
                }
            } else if (type == 2) {
                BaseLevel.this.onEnemyRemoved(enemy);
            }
        }
    };
    /**
     * Guards dispose against a second run and tells a late screenshot callback that the level is
     * gone.
     */
    private boolean disposed = false;
    /**
     * One entry per map object whose spawn produced an untagged ExpirableActor; respawnObjects
     * replays these after a checkpoint retry.
     */
    protected Array objectEntries = new Array<>();
    /**
     * Scratch vector for shootDart, reused for both the spawn offset and the velocity.
     */
    private Vector2 tmpVector = new Vector2();
    /**
     * On type 1 the dart leaves the world, and a pooled Dart.Hit is dropped at its position first
     * if it struck something.
     */
    private ActionListener dartListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            if (type == 1) {
                Dart dart = (Dart) source;
                if (dart.hasHit) {
                    PhysicsActor hit = (Dart.Hit) BaseLevel.this.dartHitPool.obtain();
                    hit.setPosition(source.getX(), source.getY());
                    BaseLevel.this.addToWorld(hit);
                }
                BaseLevel.this.removeActorLater(dart);
            }
        }
    };
    private Pool whirlPool = new Pool() {
        @Override
        protected Whirl newObject() {
            return new Whirl(BaseLevel.this.whirlPool);
        }
    };
    private ActionListener whirlListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            Checks.check(source);
            if (type == 1) {
                throw null;
            }
            if (type == 2) {
                Whirl whirl = (Whirl) BaseLevel.this.whirlPool.obtain();
                throw null;
            }
        }
    };
    /**
     * Front-stage actors stashed by hideUiActors(true), kept in order so they can be restored as
     * they were.
     */
    private Array hiddenActors = new Array<>();
    /**
     * Inventory events: 1 closes the bag and resumes, 4 validates the selected item before use, 2
     * uses it, 3 drops it at the hero's feet.
     */
    private ActionListener inventoryListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            if (type == 1) {
                BaseLevel.this.removeActor(BaseLevel.this.inventory);
                BaseLevel.this.resumeGame();
                return;
            }
            // In validation, returning without disableUse leaves the item usable. Item ids not
            // tested below pass with no check.
            if (type == 4) {
                Inventory view = (Inventory) source;
                Inventory.Slot slot = view.getSelectedSlot();
                // Items 2 and 2001 are blocked while the lamp is lit, item 6 while a boost runs.
                if (slot.getItemId() != 2 && slot.getItemId() != 2001) {
                    if (slot.getItemId() == 6) {
                        if (BaseLevel.this.speedBoostTime > 0.0f) {
                            view.disableUse();
                            return;
                        }
                    } else {
                        // Item 13 works only within 100 units of a level-1 LockedGate, since 10000
                        // is 100 squared. For example, dx 60 and dy 70 give 3600 + 4900 = 8500, so
                        // it is allowed.
                        if (slot.getItemId() == 13) {
                            Iterator iterator = BaseLevel.this.getWorld().getBodies().iterator();
                            while (iterator.hasNext()) {
                                PhysicsActor actor = (PhysicsActor) iterator.next();
                                if (actor instanceof LockedGate && ((LockedGate) actor).getLockLevel() == 1) {
                                    float dx = actor.getX() - BaseLevel.this.hero.getX();
                                    float dy = actor.getBottom() - BaseLevel.this.hero.getBottom();
                                    if (dx * dx + dy * dy < 10000.0f) {
                                        return;
                                    }
                                }
                            }
                            view.disableUse();
                            return;
                        }
                        // The same 100-unit test, for a LockedGate of lock level 2.
                        if (slot.getItemId() == 14) {
                            Iterator iterator = BaseLevel.this.getWorld().getBodies().iterator();
                            while (iterator.hasNext()) {
                                PhysicsActor actor = (PhysicsActor) iterator.next();
                                if (actor instanceof LockedGate && ((LockedGate) actor).getLockLevel() == 2) {
                                    float dx = actor.getX() - BaseLevel.this.hero.getX();
                                    float dy = actor.getBottom() - BaseLevel.this.hero.getBottom();
                                    if (dx * dx + dy * dy < 10000.0f) {
                                        return;
                                    }
                                }
                            }
                            view.disableUse();
                            return;
                        }
                        // The same 100-unit test, for a LockedGate of lock level 3.
                        if (slot.getItemId() == 15) {
                            Iterator iterator = BaseLevel.this.getWorld().getBodies().iterator();
                            while (iterator.hasNext()) {
                                PhysicsActor actor = (PhysicsActor) iterator.next();
                                if (actor instanceof LockedGate && ((LockedGate) actor).getLockLevel() == 3) {
                                    float dx = actor.getX() - BaseLevel.this.hero.getX();
                                    float dy = actor.getBottom() - BaseLevel.this.hero.getBottom();
                                    if (dx * dx + dy * dy < 10000.0f) {
                                        return;
                                    }
                                }
                            }
                            view.disableUse();
                            return;
                        }
                        // Items 9, 10 and 11 need the hero to overlap a Door, the same overlap
                        // useItem relies on when a Gem is handed to a door.
                        if (slot.getItemId() == 9 || slot.getItemId() == 10 || slot.getItemId() == 11) {
                            Iterator iterator = BaseLevel.this.getActors().iterator();
                            while (iterator.hasNext()) {
                                PhysicsActor actor = (PhysicsActor) iterator.next();
                                if (actor instanceof Door && BaseLevel.this.hero.overlaps(actor)) {
                                    return;
                                }
                            }
                            view.disableUse();
                            return;
                        }
                        if (slot.getItemId() == 16) {
                            Iterator iterator = BaseLevel.this.getActors().iterator();
                            while (iterator.hasNext()) {
                                PhysicsActor actor = (PhysicsActor) iterator.next();
                                if (actor instanceof game.level.SkeletonEnemy) {
                                    float dx = actor.getX() - BaseLevel.this.hero.getX();
                                    float dy = actor.getBottom() - BaseLevel.this.hero.getBottom();
                                    // 40000 is 200 units squared, so item 16 needs a big skeleton
                                    // within 200.
                                    if (dx * dx + dy * dy < 40000.0f) {
                                        return;
                                    }
                                }
                            }
                            view.disableUse();
                            return;
                        }
                    }
                } else if (BaseLevel.this.hero.hasLamp()) {
                    view.disableUse();
                    return;
                }
            } else {
                // Uses the inventory's current selection rather than the event source, so the
                // selection must still be set when this event arrives.
                if (type == 2) {
                    Item item = BaseLevel.this.inventory.getSelected();
                    BaseLevel.this.useItem(item);
                    return;
                }
                // Dropping restarts the item's cooldown and stands it on the hero's feet, with its
                // centre half its height above the hero's bottom, inserted just before the hero in
                // the draw order.
                if (type == 3) {
                    Item item = BaseLevel.this.inventory.getSelected();
                    item.startCooldown();
                    item.setX(BaseLevel.this.hero.getX());
                    item.setY(BaseLevel.this.hero.getBottom() + item.getHeight() / 2.0f);
                    BaseLevel.this.insertBefore(BaseLevel.this.hero, item);
                }
            }
        }
    };
    /**
     * When a full-size blast ends it leaves an explosion if it hit, then leaves the world, drops
     * this listener and goes back to kamePool. Dropping the listener means a reused blast carries
     * only the one fireKame attaches.
     */
    private ActionListener kameListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            KameBlast blast = (KameBlast) source;
            if (type == 1) {
                if (blast.hasHit) {
                    PhysicsActor explosion = (KameExplosion) BaseLevel.this.kameExplosionPool.obtain();
                    explosion.setPosition(blast.getX(), blast.getY());
                    BaseLevel.this.addToWorld(explosion);
                    PocongGame.soundPlayer.play("hit.ogg");
                }
                BaseLevel.this.removeActorLater(blast);
                blast.removeListener(BaseLevel.this.kameListener);
                BaseLevel.this.kamePool.free(blast);
            }
        }
    };
    /**
     * The same as kameListener, for blasts from smallKamePool.
     */
    private ActionListener smallKameListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            KameBlast blast = (KameBlast) source;
            if (type == 1) {
                if (blast.hasHit) {
                    PhysicsActor explosion = (KameExplosion) BaseLevel.this.kameExplosionPool.obtain();
                    explosion.setPosition(blast.getX(), blast.getY());
                    BaseLevel.this.addToWorld(explosion);
                    PocongGame.soundPlayer.play("hit.ogg");
                }
                BaseLevel.this.removeActorLater(blast);
                blast.removeListener(BaseLevel.this.smallKameListener);
                BaseLevel.this.smallKamePool.free(blast);
            }
        }
    };
    /**
     * True until the first map object has spawned at least two actors; spawnFromObject then
     * records checkpointZIndex and clears it.
     */
    private boolean firstSpawn = true;
    /**
     * Keeps a level to at most one BatOffer, however many "bat" objects the map has.
     */
    private int batSpawned = 0;
    private ActionListener stupidityListener = new StupidityTestListener(this);
    /**
     * Type 1 opens the hint's dialog, 2 tries the video reward, 3 goes to the onHintUsed hook.
     */
    private ActionListener hintListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            HintOverlay hint = (HintOverlay) source;
            if (type == 1) {
                ConversationDialog dialog = hint.dialog;
                BaseLevel.this.showHintDialog(hint, dialog);
                return;
            }
            if (type == 2) {
                BaseLevel.this.tryVideoReward(hint);
                return;
            }
            if (type == 3) {
                BaseLevel.this.onHintUsed(hint);
            }
        }
    };
    /**
     * Hero events: 1 death, 2 health changed, 3 smoke puff, 4 music fade, 5 and 6 hide and show
     * controls, 7 and 8 owl timer, 10 and 11 mask timer, 9 thrown shield, 13 and 14 zoom. Type 12
     * is ignored.
     */
    private ActionListener heroListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            if (type == 1) {
                BaseLevel.this.onHeroDeath();
                return;
            }
            if (type == 2) {
                BaseLevel.this.updateHealthView();
                return;
            }
            if (type == 3) {
                SmokeParticle smoke = (SmokeParticle) BaseLevel.this.smokePool.obtain();
                smoke.setX(source.getX());
                smoke.setY(source.getY());
                smoke.moveBy(MathUtils.random(-40.0f, 40.0f), MathUtils.random(0.0f, 40.0f));
                BaseLevel.this.addToWorld(smoke);
                // atan2 of the random offset sends the puff away from the hero's position. For
                // example, an offset of (-40, 0) gives an angle of pi, so it drifts left at 70.
                smoke.setPolarVelocity(70.0f, MathUtils.atan2(smoke.getY() - source.getY(), smoke.getX() - source.getX()));
                return;
            }
            if (type == 4) {
                PocongGame.soundPlayer.fadeOutMusic(BaseLevel.this.musicName, 1.0f);
                return;
            }
            if (type != 12) {
                if (type == 5) {
                    // The energy button is touched only when shots are held, so type 6 does not
                    // reveal an empty button.
                    BaseLevel.this.jumpButton.setVisible(false);
                    BaseLevel.this.attackButton.setVisible(false);
                    if (BaseLevel.this.energyCount > 0) {
                        BaseLevel.this.energyBar.setVisible(false);
                    }
                    BaseLevel.this.hideBagIcon();
                    return;
                }
                if (type == 6) {
                    BaseLevel.this.jumpButton.setVisible(true);
                    BaseLevel.this.attackButton.setVisible(true);
                    if (BaseLevel.this.energyCount > 0) {
                        BaseLevel.this.energyBar.setVisible(true);
                    }
                    BaseLevel.this.showBagIcon();
                    return;
                }
                if (type == 7) {
                    BaseLevel.this.showOverlay(BaseLevel.this.owlTimerView);
                    BaseLevel.this.hideBagIcon();
                    return;
                }
                if (type == 8) {
                    BaseLevel.this.owlTimerView.remove();
                    BaseLevel.this.showBagIcon();
                    return;
                }
                if (type == 10) {
                    BaseLevel.this.showOverlay(BaseLevel.this.maskTimer);
                    return;
                }
                if (type == 11) {
                    BaseLevel.this.maskTimer.remove();
                    // On type 11 the mask timer goes and a spinning HeroMask appears 10 units
                    // above the hero's centre.
                    PhysicsActor mask = new HeroMask();
                    mask.setPosition(BaseLevel.this.hero.getX(), BaseLevel.this.hero.getY() + 10.0f);
                    BaseLevel.this.addToWorld(mask);
                    mask.setAngularSpeed(400.0f);
                    return;
                }
                // The shield flies backward. Facing right (scaleX > 0) it starts 10 units right
                // and is launched at -500 in x; facing left it mirrors. Both start with 600
                // upward.
                if (type == 9) {
                    TrashedShield shield = new TrashedShield();
                    shield.setY(BaseLevel.this.hero.getY());
                    float speedX;
                    if (BaseLevel.this.hero.getScaleX() > 0.0f) {
                        shield.setX(BaseLevel.this.hero.getX() + 10.0f);
                        speedX = -500.0f;
                    } else {
                        shield.setX(BaseLevel.this.hero.getX() - 10.0f);
                        speedX = 500.0f;
                    }
                    BaseLevel.this.addToWorld(shield);
                    shield.launch(speedX, 600.0f);
                    return;
                }
                // Zoom changes go through the scheduler, so the camera eases in 1.2 s after
                // shrinking but 0.4 s after growing.
                if (type == 13) {
                    BaseLevel.this.scheduleDelayedEvent("hero_on_mini", 1.2f);
                    return;
                }
                if (type == 14) {
                    BaseLevel.this.scheduleDelayedEvent("hero_on_maxi", 0.4f);
                }
            }
        }
    };
    /**
     * Backing step for castRay; its length of 4 must match the 4 castRay subtracts from the
     * distance on each back step.
     */
    private Vector2 rayStep = new Vector2(4.0f, 0.0f);
    /**
     * Shared result array: every castRay call returns this same object and overwrites it, so
     * callers must copy values they keep.
     */
    private float[] rayResult = new float[3];
    /**
     * When false, onUpdate still calls hero.move, but with every input false.
     */
    protected boolean inputEnabled = true;
    private Pool itemFlyPool = new Pool() {
        @Override
        protected Effect newObject() {
            return new Effect(BaseLevel.this.itemFlyPool);
        }
    };
    private boolean skipScreenshot = false;
    /**
     * render checks this only after super.render, so a capture reads a fully drawn frame.
     */
    private boolean screenshotRequested = false;
    private Pool bonePool = new Pool() {
        @Override
        protected BoneProjectile newObject() {
            return new BoneProjectile(BaseLevel.this.bonePool);
        }
    };
    private ActionListener signListener = new ActionListener() {
        @Override
        protected void onAction(int type, Actor source) {
            if (source instanceof AnnouncementPanel) {
                AnnouncementPanel sign = (AnnouncementPanel) source;
                BaseLevel.this.showMessage(sign.getText());
            }
        }
    };
    /**
     * Set by the zoom task events; onUpdate clears it when the camera reaches targetZoom.
     */
    private boolean zooming = false;
    /**
     * Length of a screen shake in seconds; shakeScreen spreads its camera jolts over this span.
     */
    private float quakeDuration = 0.3f;
    protected int levelNumber;
    protected int lives;

    /**
     * The music track cycles through 1 to 4 by level: level 7 gives 7 % 4 = 3, level 8 gives 0 and
     * so track 4, and level -5 gives -1, flipped to track 1.
     */
    public BaseLevel(int num) {
        instanceCount++;
        levelNumber = num;
        lives = GameConfig.startLives;

        // set gravity
        gravity.y = -1500.0f;
        Coin.resetCounter();

        // set music
        int stageNum = num % 4;
        if (stageNum < 0) stageNum = -stageNum;
        if (stageNum == 0) stageNum = 4;
        musicName = "stage_music" + stageNum + ".ogg";

        // In test runs, a chosen track replaces the computed one.
        if (PocongGame.skipIntro && PocongGame.testMusic != null) {
            musicName = "stage_music" + PocongGame.testMusic + ".ogg";
        }
    }

    /**
     * Crops a 600 by 400 stage-unit window, starting 300 left of and 200 below the hero's screen
     * position, and scales it by the screen-to-stage ratio. Example: a 1920x1080 screen on a
     * 960x540 stage gives scale 2; a hero at screen (500, 300) gives card (200, 100), read at
     * (400, 200) with size 1200x800.
     */
    private void captureScreenshot() {
        Hero target = hero;
        if (target.getTop() < 0.0f) {
            // hero is off screen, no usable picture
            skipScreenshot = true;
            return;
        }
        skipScreenshot = false;

        float screenSize;
        float stageSize;
        // Compares aspect ratios to pick the axis along which the stage fills the screen, and
        // takes the scale from that axis.
        if ((float) getScreenWidth() / getScreenHeight() > getStageWidth() / getStageHeight()) {
            screenSize = getScreenHeight();
            stageSize = getStageHeight();
        } else {
            screenSize = getScreenWidth();
            stageSize = getStageWidth();
        }
        float scaleFactor = screenSize / stageSize;

        int heroX = (int) target.getX();
        int heroY = (int) target.getY();
        int cardX = (int) toScreenX(heroX) - 300;
        int cardY = (int) toScreenY(heroY) - 200;
        int scaledX = (int) (cardX * scaleFactor);
        int scaledY = (int) (cardY * scaleFactor);

        // Negative corners are clamped to 0; the width and height stay as computed.
        screenshotPixmap = captureFrameBuffer(scaledX < 0 ? 0 : scaledX, scaledY >= 0 ? scaledY : 0,
                (int) (600 * scaleFactor), (int) (400 * scaleFactor), true);
        // The watermark is drawn at the pixmap's origin, scaled by the same factor as the crop.
        Pixmap logo = new Pixmap(Gdx.files.internal("watermark.png"));
        int scaledLogoW = (int) (logo.getWidth() * scaleFactor);
        int scaledLogoH = (int) (logo.getHeight() * scaleFactor);
        screenshotPixmap.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), 0, 0, scaledLogoW, scaledLogoH);
        logo.dispose();

        // The per-pixel opaque pass runs on a worker thread, and the result is posted back with
        // postRunnable because onScreenshotReady creates textures and touches actors, which libGDX
        // allows only on the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                makeOpaque(screenshotPixmap);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onScreenshotReady();
                    }
                });
            }
        }).start();
    }

    /**
     * Creates the overlay row on first use, spanning from the control pad's right edge to the
     * energy button's left edge. Both exist only after loadLevel, so this must not run earlier.
     */
    private void showOverlay(Actor actor) {
        if (rowLayout == null) {
            float width = energyBar.getX() - controlPad.getRight();
            addFrontActor(rowLayout = new RowLayout(width));
            rowLayout.setX(controlPad.getRight());
        }
        rowLayout.addActor(actor);
    }

    /**
     * Frame-buffer rows run bottom to top, so flipping copies source row height-1-i into output
     * row i; with height 3, output row 0 takes source row 2. The Buffer casts keep position and
     * clear on the base Buffer methods across Java versions.
     */
    private Pixmap captureFrameBuffer(int x, int y, int width, int height, boolean flip) {
        Pixmap bufferPixmap = ScreenUtils.getFrameBufferPixmap(x, y, width, height);

        if (flip) {
            // flip the pixmap upside down
            ByteBuffer pixels = bufferPixmap.getPixels();
            byte[] lines = new byte[width * height * 4];
            int numBytesPerLine = width * 4;
            for (int i = 0; i < height; i++) {
                ((Buffer) pixels).position((height - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
        }

        return bufferPixmap;
    }

    /**
     * Writes the capture as a local PNG, reloads it as a filtered texture for the dialog picture,
     * and frees the pixmap; with no capture it does nothing.
     */
    private void saveScreenshot() {
        if (screenshotPixmap == null) return;

        FileHandle file = Gdx.files.local("pocong_hunter_screenshot.png");
        PixmapIO.writePNG(file, screenshotPixmap);
        Texture texture = new Texture(file);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        screenshotImage = new Image(texture);
        screenshotPixmap.dispose();
        screenshotPixmap = null;
    }

    /**
     * A stomp needs a free spot one hero height above the enemy's top at either top corner.
     * HarleyKunti can never be landed on, and a hurt hero lands on nothing.
     */
    private boolean canLandOn(Enemy enemy) {
        if (enemy instanceof HarleyKunti) return false;

        float left = enemy.getLeft();
        float right = enemy.getRight();
        float y = enemy.getTop() + hero.getHeight();
        if (hero.isHurt()) {
            return false;
        }
        return enemy.isFreeAt(left, y) || enemy.isFreeAt(right, y);
    }

    /**
     * Counts the coin, updates the HUD counter and leaves a pooled pickup effect where it was;
     * removal is left to the caller.
     */
    private void collectCoin(Coin coin) {
        coins++;
        coinCounter.setValue(coins);

        PhysicsActor pickup = (CoinPickup) coinPool.obtain();
        pickup.setPosition(coin.getX(), coin.getY());
        addToWorld(pickup);

        PocongGame.soundPlayer.play("coin.ogg");
    }

    /**
     * With true, every front-stage actor moves into hiddenActors and the stage is emptied. With
     * false, they are re-added in their old order and the list is cleared.
     */
    private void hideUiActors(boolean hide) {
        if (hide) {
            Iterator i = frontStage.getActors().iterator();
            while (i.hasNext()) {
                Actor actor = (Actor) i.next();
                hiddenActors.add(actor);
            }
            frontStage.clear();
            return;
        }

        Iterator i = hiddenActors.iterator();
        while (i.hasNext()) {
            addFrontActor((Actor) i.next());
        }
        hiddenActors.clear();
    }

    /**
     * Clears introDialog so keyDown stops treating Escape as "close intro", and loads the level
     * after 0.1 s.
     */
    private void closeIntro() {
        removeActor(introDialog);
        introDialog = null;
        scheduleTask(0.1f, new Scheduler.Callback() {
            @Override
            public void run() {
                BaseLevel.this.loadLevel();
            }
        });
    }

    /**
     * The helper bat starts 64 units left of the hero and fires a dart each time it sends event 1.
     */
    private void spawnBat() {
        (bat = new HelperBat(this)).setPosition(hero.getX() - 64.0f, hero.getY());
        addToWorld(bat);
        bat.setOwner(hero);
        bat.addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                if (type == 1) {
                    BaseLevel.this.shootDart((Bat) source);
                }
            }
        });
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "12" or "3.5".
     */
    private boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Path order: a preset tmxPath wins, else levelPath; ids 1001 to 8999 map to boss maps (1004
     * gives tiled/boss4.tmx). Ads mode then overrides that, and test runs override everything.
     */
    private void loadMap(int id) {
        if (tmxPath == null) {
            tmxPath = levelPath(id);

            // boss maps
            if (id > 1000 && id < 9000) {
                tmxPath = "tiled/boss" + (id - 1000) + ".tmx";
            }
        }

        if (GameConfig.adsEnabled) {
            tmxPath = "tiled/" + GameConfig.adsMapName;
        }

        Gdx.app.log("Level", "tmx file : " + tmxPath);

        // Mipmaps with MipMapLinearNearest keep tiles smooth at zooms below 1.
        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
        params.generateMipMaps = true;
        params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
        params.textureMagFilter = Texture.TextureFilter.Linear;

        if (PocongGame.skipIntro) {
            tmxPath = "tiledtest/" + PocongGame.defaultMap;
            // Test maps are read with a local-storage resolver instead of the internal assets.
            tiledMap = new TmxMapLoader(new LocalFileHandleResolver()).load(tmxPath, params);
            return;
        }
        tiledMap = new TmxMapLoader().load(tmxPath, params);
    }

    /**
     * Runs on the render thread once the capture is opaque. If the level was disposed meanwhile,
     * the pixmap is freed. If the game-over dialog is already up, the picture is set now;
     * otherwise the dialog's setup in onHeroDeath picks it up through screenshotReady.
     */
    private void onScreenshotReady() {
        if (disposed) {
            screenshotPixmap.dispose();
            screenshotPixmap = null;
            return;
        }

        screenshotReady = true;

        if (gameOverDialog.hasParent()) {
            saveScreenshot();
            gameOverDialog.setPicture(screenshotImage);
        }
    }

    /**
     * False while the hero is energized or a boost runs; onUpdate uses it to hold back stage music
     * and the wolf, and playOwlSound to hold back the owl.
     */
    private boolean isPlayable() {
        if (hero.isEnergized()) {
            return false;
        }
        return !(speedBoostTime > 0.0f);
    }

    /**
     * A pooled effect starts at the item's screen position, 25 above it, and glides to the bag
     * icon's centre in 0.5 s with circleOut easing.
     */
    private void showItemFlyEffect(Item item) {
        Effect effect = (Effect) itemFlyPool.obtain();
        effect.showTexture(item.getTexturePath());
        addFrontActor(effect);
        effect.setX(toScreenX(item.getX()));
        effect.setY(toScreenY(item.getY()) + 25.0f);
        effect.addAction(Actions.moveTo(bagIcon.getX() + bagIcon.getWidth() / 2.0f,
                bagIcon.getY() + bagIcon.getHeight() / 2.0f, 0.5f, Interpolation.circleOut));
        effect.play();
    }

    /**
     * The aim is the bat's rotation, plus 180 degrees when it faces left (scaleX <= 0). For
     * example, rotation 0 facing left gives 180, so the dart starts 40 units left of the bat and
     * flies at (-400, 0).
     */
    private void shootDart(Bat shooter) {
        Dart dart = new Dart();
        dart.setPosition(shooter.getX(), shooter.getY());
        tmpVector.set(40.0f, 0.0f);
        float rotation;
        if (shooter.getScaleX() > 0.0f) {
            rotation = shooter.getRotation();
        } else {
            rotation = shooter.getRotation() + 180.0f;
        }
        tmpVector.rotate(rotation);
        dart.moveBy(tmpVector.x, tmpVector.y);
        dart.setRotation(rotation);

        tmpVector.set(400.0f, 0.0f);
        tmpVector.rotate(rotation);
        dart.setVelocityVec(tmpVector);
        addToWorld(dart);
        dart.addListener(dartListener);
    }

    /**
     * The bag stays shut while the hero is pressed or tied. Opening it pauses without a menu, and
     * the inventory is told the coins collected so far this level.
     */
    private void openInventory() {
        if (hero.isPressed() || hero.isTied()) {
            return;
        }
        pauseGame(false);
        inventory.setLevelCoins(coins);
        addFrontActor(inventory);
    }

    /**
     * A map object with a "pass" property spawns its enemy dormant; onHeroContact wakes it on
     * first touch.
     */
    private void markPassable(Enemy enemy, MapObject obj) {
        if (enemy != null && obj.getProperties().containsKey("pass")) {
            enemy.setDormant(true);
        }
    }

    /**
     * Returns false, so spawnFromObject places every "coin" object.
     */
    private boolean isCoinBlocked(Coin coin) {
        return false;
    }

    /**
     * The hoot plays 1 s later, and the 3.6 s cooldown stops repeated kills from stacking hoots.
     */
    private void playOwlSound() {
        if (!isPlayable() || owlTimer > 0.0f) {
            return;
        }

        PocongGame.soundPlayer.playSoundDelayed("owl.ogg", 1.0f);
        owlTimer = 3.6f;
    }

    /**
     * The level's intro text is shown only once, since its shown flag is saved; otherwise the
     * level loads at once and closeIntro later loads it after the intro.
     */
    private void loadNextStep() {
        String intro = PocongGame.gameProgress.getString(levelNumber);
        if (shouldShowIntro(intro)) {
            showIntro(intro);
            PocongGame.saveData.setIntroShown(levelNumber);
            return;
        }
        loadLevel();
    }

    /**
     * getPixel returns RGBA8888, so OR-ing with 0xff sets the alpha byte to full: 0x11223300
     * becomes 0x112233ff.
     */
    private void makeOpaque(Pixmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                frame.drawPixel(x, y, frame.getPixel(x, y) | 0xff);
            }
        }
    }

    /**
     * Places four fog banks 100 units below the map top, at random x within the camera's current
     * left and right bounds.
     */
    private void spawnFog() {
        int count = 4;
        while (count-- > 0) {
            FogBank fog = new FogBank();
            addToWorld(fog);
            fog.placeAt(mapHeight - 100);
            fog.setX(MathUtils.random(cameraControl.getLeft(), cameraControl.getRight()));
        }
    }

    /**
     * Replays map objects whose rectangle x lies in [fromX, toX]. An object whose id is still
     * present is spawned again only if that actor is respawnable. An absent one is spawned again
     * unless it is an item whose kind is already in the bag. For example, a killed enemy at x 900
     * returns after a retry from a checkpoint at x 800.
     */
    private void respawnObjects(float fromX, float toX) {
        Iterator iterator = objectEntries.iterator();
        while (iterator.hasNext()) {
            ObjectEntry entry = (ObjectEntry) iterator.next();
            MapObject obj = entry.object;
            Rectangle area;
            if (obj instanceof RectangleMapObject) {
                area = ((RectangleMapObject) obj).getRectangle();
            } else {
                area = null;
            }

            if (area != null) {
                float x = area.x;
                if (x < fromX || x > toX
                        || (isOnMap(entry.id) ? !canRespawn(entry.id) : entry.isItem && inventory.containsKind(entry.id))) {
                    continue;
                }

                // Respawned enemies are the last entry in enemies. They start without leftover
                // coins and without a health bar.
                if (obj.getName().contains("enemy")) {
                    spawnFromObject(obj);
                    Enemy enemy = (Enemy) enemies.get(enemies.size - 1);
                    enemy.clearCoins();
                    enemy.disableHealthBar();
                } else {
                    spawnFromObject(obj);
                }

                ((ExpirableActor) getActors().get(getActors().size - 1)).setSpawnEntry(area.x + area.width / 2.0f, entry.id);
            }
        }

        // Deselecting every ChoiceNode re-arms brick-fall triggers the hero already set off.
        Iterator iterator1 = getActors().iterator();
        while (iterator1.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator1.next();
            if (actor instanceof ChoiceNode) {
                ((ChoiceNode) actor).deselect();
            }
        }
    }

    /**
     * Works only from the dead state. It revives the enemies queued at death, covers the screen
     * and rebuilds at the checkpoint 1 s later.
     */
    private void retryFromCheckpoint() {
        if (state != 3) return;

        state = 1;

        if (pendingEnemies.size > 0) {
            Iterator i = pendingEnemies.iterator();
            while (i.hasNext()) {
                ((Enemy) i.next()).revive();
            }
            pendingEnemies.clear();
        }

        addFrontActor(loadingOverlay = new LoadingOverlay());

        PocongGame.logEvent("level " + levelNumber + " retry cp");

        scheduleTask(1.0f, new Scheduler.Callback() {
            @Override
            public void run() {
                BaseLevel.this.restoreCheckpoint();
            }
        });

        notifyListener(8);
        notifyListener(14);
        notifyListener(6);
    }

    /**
     * The world must be resumed before objects respawn and the hero is rebuilt on the checkpoint's
     * bounds; the camera then follows and snaps to that new hero.
     */
    private void restoreCheckpoint() {
        resumeWorld();
        respawnObjects(checkpoint.getX(), mapWidth);
        spawnHero(checkpoint.getBounds());

        // spawnHero made a new Hero, so an existing bat is handed to it and placed 64 units behind
        // it with no speed.
        Bat currentBat = bat;
        if (currentBat != null) {
            currentBat.setOwner(hero);
            bat.setPosition(hero.getX() - 64.0f, hero.getY());
            bat.reset();
            bat.setVelocity(0.0f, 0.0f);
        }

        cameraControl.setTarget(hero);
        cameraControl.snapTo(hero);

        // Restores the HUD stashed at death and drops the old picture so the next death captures a
        // fresh one.
        removeActor(gameOverDialog);
        hideUiActors(false);

        gameOverDialog.setPicture(null);

        screenshotImage = null;
        screenshotReady = false;

        updateHealthView();
        heroHealth.setCountText(lives);

        if (loadingOverlay != null) {
            removeActor(loadingOverlay);
            loadingOverlay = null;
        }
    }

    /**
     * Like retryFromCheckpoint, but it does not revive queued enemies, may refill lives, and sends
     * event 11 instead of 8, 14 and 6.
     */
    private void retryWithReward(boolean resetLives) {
        if (state != 3) return;
        state = 1;

        if (resetLives) {
            lives = GameConfig.startLives;
        }

        addFrontActor(loadingOverlay = new LoadingOverlay());

        PocongGame.logEvent("level " + levelNumber + " retry cp");

        scheduleTask(1.0f, new Scheduler.Callback() {
            @Override
            public void run() {
                BaseLevel.this.restoreCheckpoint();
            }
        });

        notifyListener(11);
    }

    /**
     * Starts the boost by making the hero dance and calling onStomped on every live enemy;
     * endBoost undoes both.
     */
    private void onBoostStart() {
        hero.startDance();

        Iterator i = enemies.iterator();
        while (i.hasNext()) {
            ((Enemy) i.next()).onStomped();
        }
    }

    /**
     * Enemy against a non-hero actor. A full kame blast deals damage equal to the enemy's current
     * health; a small one dissipates and deals 1. Flip zones turn the enemy around, and a dart
     * knocks it back with force 1 and bursts.
     */
    private void handleEnemyCollision(Enemy enemy, PhysicsActor other) {
        boolean isKame = other instanceof KameBlast;
        float damage = 1.0f;
        if (isKame) {
            KameBlast blast = (KameBlast) other;
            float kameDamage = enemy.getHealth();
            if (blast instanceof SmallKameBlast) {
                blast.dissipate();
            } else {
                damage = kameDamage;
            }
            if (enemy.onDamaged(blast, damage)) {
                PocongGame.soundPlayer.play("hit.ogg");
                return;
            }
        } else if (other instanceof SizedActor) {
            // SizedBox is handled as a kind of SizedActor here. Enemies other than Pocong turn on
            // plain zones and ignore boxes, while Pocong turns only on boxes.
            if (!(enemy instanceof Pocong)) {
                if (!(other instanceof SizedBox)) {
                    // The enemy turns only when the zone edge lies past its centre in the
                    // direction it faces: facing right it needs the zone's right edge beyond its
                    // x, and facing left the left edge before it.
                    if (enemy.facingRight && other.getRight() > enemy.getX()) {
                        enemy.flipFacing();
                        return;
                    }
                    if (enemy.facingRight || !(other.getLeft() < enemy.getX())) {
                        return;
                    }
                    enemy.flipFacing();
                }
                return;
            }
            if (other instanceof SizedBox) {
                if (enemy.facingRight && other.getRight() > enemy.getX()) {
                    enemy.flipFacing();
                    return;
                }
                if (!enemy.facingRight && other.getLeft() < enemy.getX()) {
                    enemy.flipFacing();
                    return;
                }
            }
        } else if (other instanceof Dart) {
            Dart dart = (Dart) other;
            if (enemy.onKnockbackHit(dart, 1.0f)) {
                dart.explode();
                PocongGame.soundPlayer.play("hit.ogg");
            }
        }
    }

    /**
     * Links many to many: each trigger gets every spawner whose difficulty equals its kind, so one
     * trigger can drop several spawners and one spawner can answer several triggers.
     */
    private void linkBricks() {
        // link falling bricks with their triggers
        Array bricks = new Array<>();
        Array triggers = new Array<>();
        Iterator iterator = getActors().iterator();
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            if (actor instanceof FallingSpawner) {
                bricks.add((FallingSpawner) actor);
                continue;
            }
            if (actor instanceof ChoiceNode) {
                triggers.add((ChoiceNode) actor);
            }
        }

        Iterator j = triggers.iterator();
        while (j.hasNext()) {
            ChoiceNode trigger = (ChoiceNode) j.next();
            Iterator i = bricks.iterator();
            while (i.hasNext()) {
                FallingSpawner brick = (FallingSpawner) i.next();
                if (trigger.kind == brick.difficulty) {
                    trigger.addTarget(brick);
                }
            }
        }
    }

    /**
     * Uses an empty suffix, so the cache key is just the name.
     */
    public static Animator getAnimation(String name) {
        return getCachedAnimation(name, "");
    }

    /**
     * Fade-in (0.3 s) and the 2 s delay run side by side, then the fade-out takes 1 s. The icon is
     * fully clear at 3 s and hidden at 3.5 s, and the visibility guard keeps a second full bag
     * from restarting this.
     */
    private void showBagFullHint() {
        if (fullIcon.isVisible()) {
            return;
        }

        fullIcon.setPosition(bagIcon.getX() - fullIcon.getWidth(), bagIcon.getY() - fullIcon.getHeight());
        fullIcon.setVisible(true);
        fullIcon.clearActions();
        fullIcon.addAction(Actions.alpha(1.0f, 0.3f));
        DelegateAction action = Actions.delay(2.0f);
        action.setAction(Actions.alpha(0.0f, 1.0f));
        action.setActor(fullIcon);
        fullIcon.addAction(action);
        scheduleTask(3.5f, new Scheduler.Callback() {
            @Override
            public void run() {
                BaseLevel.this.fullIcon.setVisible(false);
            }
        });
    }

    /**
     * The first call for a key stores and returns that Animator itself; later calls return copies
     * of it. The key is a plain concatenation, so ("walk", "2") and ("walk2", "") share an entry.
     */
    public static Animator getCachedAnimation(String name, String suffix) {
        if (animationCache == null) {
            animationCache = new HashMap<>();
        }
        String key = name + suffix;
        if (animationCache.containsKey(key)) {
            return new Animator((Animator) animationCache.get(key));
        }
        Animator animation = new Animator(name, PocongGame.getAtlas());
        animationCache.put(key, animation);
        return animation;
    }

    /**
     * Pauses behind the dialog. Event 1 closes it, resumes play and detaches this listener, so
     * showing the same dialog again attaches a single fresh one. Events 2 and 3 go to the hint as
     * the types hintListener sends to tryVideoReward and onHintUsed.
     */
    private void showHintDialog(HintOverlay hint, ConversationDialog dialog) {
        pauseGame(false);
        addFrontActor(dialog);
        dialog.addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                if (type == 1) {
                    BaseLevel.this.removeActor(dialog);
                    BaseLevel.this.resumeGame();
                    dialog.removeListener(this);
                    return;
                }
                if (type == 2) {
                    hint.fire(new GameEvent(2));
                    return;
                }
                if (type == 3) {
                    hint.fire(new GameEvent(3));
                }
            }
        });
    }

    /**
     * Any event from the intro dialog closes it and starts the level load.
     */
    private void showIntro(String intro) {
        addFrontActor(introDialog = new AnnouncementDialog(BaseGame.getWorldWidth(), BaseGame.getWorldHeight(), intro));
        introDialog.addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                BaseLevel.this.closeIntro();
            }
        });
    }

    /**
     * Ends the boost: the dance stops and every enemy in the list is revived.
     */
    private void endBoost() {
        hero.stopDance();

        Iterator i = enemies.iterator();
        while (i.hasNext()) {
            ((Enemy) i.next()).revive();
        }
    }

    /**
     * Pixel height from loadLevel; 0 before the map is loaded.
     */
    public int getHeightPx() {
        return mapHeight;
    }

    /**
     * Fades the stage music and the effect loops over 1 s.
     */
    protected void fadeOutStageSounds() {
        if (musicName != null) {
            PocongGame.soundPlayer.fadeOutMusic(musicName, 1.0f);
        }
        PocongGame.soundPlayer.fadeOutMusic("energy.ogg", 1.0f);
        PocongGame.soundPlayer.fadeOutMusic("music_magic.ogg", 1.0f);
        PocongGame.soundPlayer.fadeOutMusic("wings.ogg", 1.0f);
    }

    public int getWidthPx() {
        return mapWidth;
    }

    /**
     * Seconds buildScreen waits before loading.
     */
    protected float getInitialDelay() {
        return 1.0f;
    }

    /**
     * Health ratio to whole percent: 0.5 gives 50, and 0.666 truncates to 66.
     */
    protected void updateHealthView() {
        heroHealth.setValue((int) (hero.getHealthRatio() * 100.0f));
    }

    /**
     * Level 12 gives "tiled/level12.tmx".
     */
    protected String levelPath(int num) {
        return "tiled/level" + num + ".tmx";
    }

    /**
     * The hero's hand is the attack box. A bounce that lands raises dust at the hand and plays the
     * teflon sound when the hero is teflon, the plain hit sound otherwise.
     */
    protected void handleAttackContact(PhysicsActor actor) {
        // hero attack box vs enemy
        if (actor instanceof Enemy) {
            Enemy enemy = (Enemy) actor;
            if (!enemy.isDead() && enemy.onBounce(hero)) {
                spawnDust(hero.hand.getX(), hero.hand.getY());
                if (hero.isTeflon()) {
                    PocongGame.soundPlayer.play("teflon.ogg");
                    return;
                }
                PocongGame.soundPlayer.play("hit.ogg");
            }
        }
    }

    /**
     * Everything here runs only in state 1, so paused, dead and completed levels freeze input,
     * ambient sound timers and the play clock.
     */
    @Override
    protected void onUpdate(float delta) {
        if (state == 1) {
            boolean left = Gdx.input.isKeyPressed(Input.Keys.A) || controlPad.isLeft();
            boolean right = Gdx.input.isKeyPressed(Input.Keys.D) || controlPad.isRight();
            boolean jump = Gdx.input.isKeyPressed(Input.Keys.L) || jumpButton.isPressed();
            boolean attack = Gdx.input.isKeyPressed(Input.Keys.K) || attackButton.isPressed();
            // Shooting requires the energy button to be visible, which holds only while shots
            // remain.
            boolean shoot = energyBar.isVisible() && (Gdx.input.isKeyPressed(Input.Keys.J) || energyBar.isPressed());

            if (!inputEnabled) {
                left = false;
                right = false;
                jump = false;
                attack = false;
                shoot = false;
            }

            hero.move(delta, left, right, jump, attack, shoot);

            // check coins every few frames
            if (--coinCheckCountdown < 0) {
                coinCheckCountdown = 3;

                Iterator i = coinList.iterator();
                while (i.hasNext()) {
                    Coin coin = (Coin) i.next();
                    if (coin.collectable && hero.overlaps(coin)) {
                        collectCoin(coin);
                        pendingCoins.add(coin);
                    }
                }

                if (pendingCoins.size > 0) {
                    Iterator j = pendingCoins.iterator();
                    while (j.hasNext()) {
                        removeActorLater((Coin) j.next());
                    }
                    pendingCoins.clear();
                }
            }

            // hero fell out of the map
            if (hero.getY() < 0.0f) {
                hero.knockOut();
                onHeroDeath();
            }

            // frog near the finish
            PhysicsActor finish = finishActor;
            if (finish != null && (frogTimer -= delta) < 0.0f) {
                frogTimer = 0.3f;
                // The test is signed: within 600 ahead of the finish, or anywhere past it, and
                // within 200 vertically. A hit croaks and waits 10 s before the next check.
                if (finish.getX() - hero.getX() < 600.0f && Math.abs(finishActor.getY() - hero.getY()) < 200.0f) {
                    frogTimer = 10.0f;
                    playFrog();
                }
            }

            // endBoost runs once, on the frame the counter crosses below zero.
            if (speedBoostTime > 0.0f && (speedBoostTime -= delta) < 0.0f) {
                endBoost();
            }

            if (owlTimer > 0.0f) {
                owlTimer -= delta;
            }

            // music looping
            musicTimer -= delta;
            // When the timer runs out: music still playing means a recheck in 1 to 4 s; missing or
            // finished music is restarted without looping. During a boost or while energized it
            // waits 1 s instead. After a restart the timer stays negative, so the next frame finds
            // it playing and draws a new wait.
            if (musicTimer < 0.0f && musicName != null) {
                if (isPlayable()) {
                    if (music != null) {
                        if (music.isPlaying()) {
                            musicTimer = MathUtils.random(1.0f, 4.0f);
                        } else {
                            music = PocongGame.soundPlayer.startMusic(musicName, false, 1.0f, 0.0f);
                        }
                    } else {
                        music = PocongGame.soundPlayer.startMusic(musicName, false, 1.0f, 0.0f);
                    }
                } else {
                    musicTimer = 1.0f;
                }
            }

            // wolf
            if ((wolfTimer -= delta) < 0.0f && isPlayable()) {
                // The int version of MathUtils.random includes both ends, so the wolf howls every
                // 10 to 20 whole seconds.
                wolfTimer = MathUtils.random(10, 20);
                PocongGame.soundPlayer.play("wolf.ogg");
            }

            // quake damage
            if (quakeTimer > 0.0f) {
                quakeTimer -= delta;
                if (!hero.isPressed()) {
                    // A hit is taken every frame of the quake, with no source actor.
                    hero.takeHit(null);
                }
            }

            // zoom towards the target
            if (zooming) {
                // The zoom moves 1 unit per second toward the target. Example: 1.2 toward 0.7 at
                // delta 0.016 gives 1.184 after one frame. On the frame it would pass the target,
                // zoom keeps targetZoom, so the camera lands exactly on it.
                float currentZoom = cameraControl.getZoom();
                float zoom = targetZoom;
                float step = 1.0f;
                if (zoom < currentZoom) step = -1.0f;

                float next = currentZoom + step * delta;
                if (step < 0.0f) {
                    if (next <= zoom) {
                        zooming = false;
                    } else {
                        zoom = next;
                    }
                } else if (next >= zoom) {
                    zooming = false;
                } else {
                    zoom = next;
                }

                cameraControl.setZoom(zoom);
            }

            // Counted only while playing, so pauses are left out of the time reported at
            // completion.
            elapsedTime += delta;
        }
    }

    /**
     * Adding shots always shows the button, even if it was hidden after the last shot.
     */
    protected void addEnergy(int num) {
        energyCount += num;
        energyBar.setVisible(true);
        energyBar.setCount(energyCount);
    }

    /**
     * An energized hero knocks enemies back with force 10 instead of taking damage.
     */
    protected void energizedHit(Enemy enemy) {
        if (enemy.onKnockbackHit(hero, 10.0f)) {
            PocongGame.soundPlayer.play("hit.ogg");
        }
    }

    /**
     * Before the base call, coins and enemies are recorded, enemies get enemyListener, and glowing
     * actors join DarknessLayer. Every actor other than the hero, HeroMask, Pendulum2 and Missile
     * is then added with the hero as its collisionTarget once a hero exists.
     */
    @Override
    public void addActorTo(PhysicsActor actor, Group view, PhysicsActor collisionTarget, PhysicsActor owner) {
        if (actor instanceof Coin) {
            coinList.add((Coin) actor);
        } else if (actor instanceof Enemy) {
            Enemy enemy = (Enemy) actor;
            enemies.add(enemy);
            actor.addListener(enemyListener);
            DarknessLayer.register(actor);
            enemyCount++;
            // Only the load log uses these totals.
            coinCount += enemy.getCoinDrop();
        } else if (actor instanceof KameBlast) {
            DarknessLayer.register(actor);
        } else if (actor instanceof KameExplosion) {
            DarknessLayer.register(actor);
        } else if (actor instanceof HintOverlay) {
            actor.addListener(hintListener);
        } else if (actor instanceof Bat || actor instanceof Dart || actor instanceof Dart.Hit) {
            DarknessLayer.register(actor);
        }

        if (actor instanceof HeroMask) {
            super.addActorTo(actor, view, collisionTarget, owner);
            return;
        }
        if (actor instanceof Pendulum2) {
            super.addActorTo(actor, view, collisionTarget, owner);
            return;
        }
        if (actor instanceof Missile) {
            super.addActorTo(actor, view, collisionTarget, owner);
            return;
        }
        Hero current = hero;
        if (current != null && actor != current) {
            super.addActorTo(actor, view, current, owner);
            return;
        }
        super.addActorTo(actor, view, collisionTarget, owner);
    }

    /**
     * A full bag shows the warning but still calls add; the fly effect, removal and sound happen
     * only when add succeeds.
     */
    protected void collectItem(Item item) {
        if (inventory.isFull()) {
            showBagFullHint();
        }
        if (inventory.add(item)) {
            showItemFlyEffect(item);
            removeActorLater(item);
            PocongGame.soundPlayer.play("take_item.ogg");
        }
    }

    /**
     * The finish is checked first, so touching it completes the level whatever else is true.
     */
    protected void onHeroContact(PhysicsActor other) {
        if (other == finishActor) {
            completeLevel();
            return;
        }
        boolean isEnemy = other instanceof Enemy;
        float dustX = 0.0f;
        if (isEnemy) {
            Enemy enemy = (Enemy) other;
            if (!enemy.isDead()) {
                // A dormant enemy only wakes on touch; the same contact neither hurts nor bounces.
                if (enemy.isDormant()) {
                    enemy.wakeUp();
                    return;
                }
                if (hero.isEnergized()) {
                    energizedHit(enemy);
                    return;
                }
                // A stomp needs the hero's bottom above the enemy's centre, a downward speed and a
                // landing spot. Example: enemy centre 100, top 140, hero bottom 130 and falling,
                // so 130 > 100 counts as a stomp.
                if (hero.getBottom() > enemy.getY() && hero.velocity.y < 0.0f && canLandOn(enemy)) {
                    if (enemy.onPlayerStomp(hero)) {
                        // Positions are centres, so this stands the hero exactly on the enemy's
                        // top.
                        hero.setY(enemy.getTop() + hero.getHeight() / 2.0f);
                        hero.onPowerHit(enemy);
                        spawnDust(hero.getX() + (enemy.getX() - hero.getX()) / 2.0f,
                                enemy.getTop() + (hero.getBottom() - enemy.getTop()) / 2.0f);
                        PocongGame.soundPlayer.play("hit.ogg");
                    }
                } else if (!hero.isInvulnerable() && !enemy.isBusy() && enemy.onPlayerHit(hero)) {
                    if (hero.takeHit(enemy)) {
                        PocongGame.soundPlayer.play("hit2.ogg");
                        spawnDust(hero.getX() + (enemy.getX() - hero.getX()) / 2.0f,
                                hero.getY() + (enemy.getY() - hero.getY()) / 2.0f);
                    } else if (enemy instanceof Crusher) {
                        spawnDust(hero.getX() + (enemy.getX() - hero.getX()) / 2.0f,
                                hero.getY() + (enemy.getY() - hero.getY()) / 2.0f);
                    }
                }
                // Any contact with a live enemy refreshes the health bar; dead enemies fall
                // through and nothing happens.
                updateHealthView();
                return;
            }
        } else {
            if (other instanceof SpikeTrap) {
                ((SpikeTrap) other).onPlayerContact(hero);
                updateHealthView();
                return;
            }
            // Items stay on the ground while the hero is equipped.
            if (other instanceof Item) {
                if (!hero.isEquipped()) {
                    collectItem((Item) other);
                    return;
                }
            } else if (other instanceof PooledKnife) {
                if (!hero.isInvulnerable()) {
                    hero.takeHit(other);
                    updateHealthView();
                    PocongGame.soundPlayer.play("hit2.ogg");
                    spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                            hero.getY() + (other.getY() - hero.getY()) / 2.0f);
                    return;
                }
            } else if (other instanceof EnemyBullet) {
                if (!hero.isInvulnerable()) {
                    ((EnemyBullet) other).despawn();
                    hero.takeHit(other);
                    updateHealthView();
                    PocongGame.soundPlayer.play("hit2.ogg");
                    spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                            hero.getY() + (other.getY() - hero.getY()) / 2.0f);
                    return;
                }
            } else if (other instanceof BoneProjectile) {
                if (!hero.isInvulnerable()) {
                    hero.takeHit(other);
                    updateHealthView();
                    PocongGame.soundPlayer.play("hit2.ogg");
                    ((BoneProjectile) other).shatter();
                    return;
                }
            } else {
                if (other instanceof ChoiceNode) {
                    ((ChoiceNode) other).select();
                    return;
                }
                if (other instanceof FallingBrick) {
                    if (!hero.isInvulnerable()) {
                        ((FallingBrick) other).shatter();
                        hero.takeHit(other);
                        updateHealthView();
                        PocongGame.soundPlayer.play("hit2.ogg");
                        return;
                    }
                } else if (!(other instanceof Pendulum2.Bob) && !(other instanceof Pendulum)) {
                    if (other instanceof Claw) {
                        if (!hero.isInvulnerable() && !hero.isPressed() && !hero.isTied()) {
                            float speedX = hero.velocity.x;
                            // The claw grabs only an almost still hero, with horizontal speed
                            // strictly between -0.5 and 0.5.
                            if (speedX > -0.5f && speedX < 0.5f) {
                                ((Claw) other).grab(hero);
                                return;
                            }
                        }
                    } else if (other instanceof BlankActor) {
                        // Crawl zones make a full-size, unequipped hero crouch.
                        if (!hero.isMini() && !hero.isEquipped()) {
                            hero.crouch();
                            return;
                        }
                    } else if (other instanceof Owl) {
                        if (!hero.isMounted()) {
                            Owl owl = (Owl) other;
                            if (!owl.isFlying()) {
                                hero.boardMount(owl);
                                return;
                            }
                        }
                    } else {
                        // The latest checkpoint touched replaces any earlier one as the retry
                        // point.
                        if (other instanceof Checkpoint) {
                            checkpoint = (Checkpoint) other;
                            other.setPressed(true);
                            PocongGame.soundPlayer.play("check_point.ogg");
                            return;
                        }
                        if (other instanceof Platform) {
                            checkpointTrigger = (Platform) other;
                            return;
                        }
                        if (other instanceof AnnouncementPanel) {
                            ((AnnouncementPanel) other).showHand();
                            return;
                        }
                        // A banana fires only when neither it nor the hero is pressed.
                        if (other instanceof Banana) {
                            if (!hero.isPressed() && !other.isPressed()) {
                                ((Banana) other).fling(hero);
                                hero.slip();
                                return;
                            }
                        } else if (other instanceof SmokingCrater) {
                            if (!hero.isInvulnerable()) {
                                hero.takeHit(other);
                                PocongGame.soundPlayer.play("fume.ogg");
                                return;
                            }
                        } else {
                            if (other instanceof HintOverlay) {
                                ((HintOverlay) other).showHint();
                                return;
                            }
                            if (other instanceof DropTrap) {
                                if (!hero.isInvulnerable()) {
                                    hero.takeHit(other);
                                    updateHealthView();
                                    PocongGame.soundPlayer.play("hit2.ogg");
                                    spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                                            hero.getY() + (other.getY() - hero.getY()) / 2.0f);
                                    return;
                                }
                            } else {
                                if (other instanceof StupidityTest) {
                                    ((StupidityTest) other).showButton();
                                    return;
                                }
                                if (other instanceof Bouncer) {
                                    ((Bouncer) other).attach(hero);
                                    return;
                                }
                                if (other instanceof FlipFlop) {
                                    ((FlipFlop) other).checkContact(hero);
                                    return;
                                }
                                // Dust height follows where the hero is. Inside the wall's span it
                                // sits at the hero's y. Above it, it sits halfway to 20 below the
                                // top: top 200 and hero at 260 give 260 + (180 - 260) / 2 = 220.
                                // Below it, it sits halfway to 20 above the bottom.
                                if (other instanceof SpikeWall) {
                                    if (!hero.isInvulnerable()) {
                                        hero.takeHit(other);
                                        updateHealthView();
                                        PocongGame.soundPlayer.play("hit2.ogg");
                                        float dustY = 0.0f;
                                        if (hero.getY() < other.getTop() && hero.getY() > other.getBottom()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY();
                                        } else if (hero.getY() > other.getTop()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY() + ((other.getTop() - 20.0f) - hero.getY()) / 2.0f;
                                        } else if (hero.getY() < other.getBottom()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY() + ((other.getBottom() + 20.0f) - hero.getY()) / 2.0f;
                                        }
                                        spawnDust(dustX, dustY);
                                        return;
                                    }
                                } else if (other instanceof Knife) {
                                    if (!hero.isInvulnerable()) {
                                        hero.takeHit(other);
                                        other.setPressed(true);
                                        updateHealthView();
                                        PocongGame.soundPlayer.play("hit2.ogg");
                                        spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                                                hero.getY() + (other.getY() - hero.getY()) / 2.0f);
                                        return;
                                    }
                                } else if (other instanceof Stomper) {
                                    // A Stomper attacks the hero itself instead of dealing direct
                                    // damage.
                                    if (!hero.isInvulnerable()) {
                                        ((Stomper) other).attackTarget(hero);
                                        return;
                                    }
                                } else if (other instanceof Stomper.Fist) {
                                    if (!hero.isInvulnerable()) {
                                        hero.takeHit(other);
                                        updateHealthView();
                                        PocongGame.soundPlayer.play("hit2.ogg");
                                        float dustY = 0.0f;
                                        if (hero.getY() < other.getTop() && hero.getY() > other.getBottom()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY();
                                        } else if (hero.getY() > other.getTop()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY() + ((other.getTop() - 20.0f) - hero.getY()) / 2.0f;
                                        } else if (hero.getY() < other.getBottom()) {
                                            dustX = hero.getX() + (other.getX() - hero.getX()) / 2.0f;
                                            dustY = hero.getY() + ((other.getBottom() + 20.0f) - hero.getY()) / 2.0f;
                                        }
                                        spawnDust(dustX, dustY);
                                        return;
                                    }
                                } else {
                                    if (other instanceof Clawer) {
                                        ((Clawer) other).setTarget(hero);
                                        return;
                                    }
                                    // Slash dust sits midway between the hero's bottom and the
                                    // slash's top.
                                    if (other instanceof Clawer.Slash && !hero.isInvulnerable()) {
                                        hero.takeHit(other);
                                        updateHealthView();
                                        PocongGame.soundPlayer.play("hit2.ogg");
                                        spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                                                hero.getBottom() + (other.getTop() - hero.getBottom()) / 2.0f);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else if (!hero.isInvulnerable()) {
                    hero.takeHit(other);
                    updateHealthView();
                    PocongGame.soundPlayer.play("hit2.ogg");
                    spawnDust(hero.getX() + (other.getX() - hero.getX()) / 2.0f,
                            hero.getY() + (other.getY() - hero.getY()) / 2.0f);
                }
            }
        }
    }

    /**
     * The icon is hidden by alpha and touch only, so isVisible stays true; showBagIcon needs that
     * to bring it back.
     */
    protected void hideBagIcon() {
        if (bagIcon.isVisible()) {
            bagIcon.getColor().a = 0.0f;
            bagIcon.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Hook called only when the furthest unlocked level fails; by default it counts the failure in
     * the save data.
     */
    protected void onFurthestLevelFail() {
        PocongGame.saveData.incrementFailures();
    }

    /**
     * Bones fly at 400 in the facing direction and spin against it. Size 1 gets a low 200 upward
     * kick, any other size 600.
     */
    public void spawnBone(float x, float y, boolean facingRight, int size) {
        PhysicsActor bone = (BoneProjectile) bonePool.obtain();
        bone.setPosition(x, y);

        if (facingRight) {
            bone.setVelocityX(400.0f);
            bone.setAngularSpeed(-800.0f);
        } else {
            bone.setVelocityX(-400.0f);
            bone.setAngularSpeed(800.0f);
        }

        if (size == 1) {
            bone.setVelocityY(200.0f);
        } else {
            bone.setVelocityY(600.0f);
        }

        addToWorld(bone);
    }

    /**
     * True when some ExpirableActor with this id says it can respawn.
     */
    protected boolean canRespawn(int id) {
        Iterator iterator = getActors().iterator();
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            if (actor instanceof ExpirableActor) {
                ExpirableActor respawnable = (ExpirableActor) actor;
                if (respawnable.mapObjectId == id && respawnable.isRespawnable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rocks leave at 400 to 600 speed, between 60 and 120 degrees, so they burst upward in a fan.
     */
    public void spawnRock(int variant, float x, float y) {
        FallingRock rock = (FallingRock) rockPool.obtain();
        rock.setVariant(variant);
        rock.setPosition(x, y);
        addToWorld(rock);
        rock.setPolarVelocityDeg(MathUtils.random(400.0f, 600.0f), MathUtils.random(60, 120));
    }

    /**
     * Hook: returning false keeps a tile layer out of rendering.
     */
    protected boolean allowLayer(String layerName) {
        return true;
    }

    /**
     * Bricks spin at a random whole rate between -600 and 600.
     */
    public void spawnBrick(int variant, float x, float y) {
        FallingBrick brick = (FallingBrick) brickPool.obtain();
        brick.setVariant(variant);
        brick.setPosition(x, y);
        brick.setAngularSpeed(MathUtils.random(-600, 600));
        addToWorld(brick);
    }

    /**
     * Only a living hero in state 1 can die, so a second death or a death after completion does
     * nothing. It freezes the camera, removes shots and the boost, fades music and hides the HUD;
     * the game-over dialog arrives 1 s later.
     */
    protected void onHeroDeath() {
        if (state == 1) {
            state = 3;
            notifyListener(3);

            cameraControl.setTarget(null);

            if (energyCount > 0) {
                energyCount = 0;
                energyBar.setVisible(false);
            }

            if (speedBoostTime > 0.0f) {
                speedBoostTime = 0.0f;
                endBoost();
                Iterator i = getActors().iterator();
                while (i.hasNext()) {
                    PhysicsActor actor = (PhysicsActor) i.next();
                    if (actor instanceof MiniCompo) {
                        removeActorLater(actor);
                    }
                }
            }

            fadeOutStageSounds();
            hideUiActors(true);

            skipScreenshot = true;
            scheduleTask(1.0f, new Scheduler.Callback() {
                @Override
                public void run() {
                    // Dialog events: 1 and 7 retry, going to the checkpoint when there is one; 2
                    // and 3 go to the listener as 2 and 4; 4 and 5 ask for a video reward; 6 sends
                    // 8.
                    BaseLevel.this.gameOverDialog = new GameOverDialog(BaseLevel.this.getStageWidth(), BaseLevel.this.getStageHeight());
                    BaseLevel.this.gameOverDialog.addListener(new ActionListener() {
                        @Override
                        protected void onAction(int type, Actor source) {
                            if (type == 1) {
                                BaseLevel.retryCount++;
                                if (BaseLevel.this.checkpoint != null) {
                                    BaseLevel.this.retryFromCheckpoint();
                                    return;
                                }
                                BaseLevel.this.notifyListener(1);
                                return;
                            }
                            if (type == 7) {
                                BaseLevel.retryCount++;
                                if (BaseLevel.this.checkpoint != null) {
                                    BaseLevel.this.retryFromCheckpoint();
                                    return;
                                }
                                BaseLevel.this.notifyListenerWith(1, 1);
                                return;
                            }
                            if (type == 2) {
                                BaseLevel.this.notifyListener(2);
                                return;
                            }
                            if (type == 3) {
                                BaseLevel.this.notifyListener(4);
                                return;
                            }
                            if (type == 4) {
                                PocongGame.logEvent("continue_video_clicked");
                                BaseLevel.this.rewardType = 1;
                                BaseLevel.this.notifyListener(9);
                                return;
                            }
                            if (type == 5) {
                                PocongGame.logEvent("item_video_clicked");
                                BaseLevel.this.rewardType = 5;
                                BaseLevel.this.notifyListener(9);
                                return;
                            }
                            if (type == 6) {
                                BaseLevel.this.notifyListener(8);
                            }
                        }
                    });

                    // Lives were already lowered when this runs, so dying on the last life (1
                    // becomes 0) disables continue. Otherwise a video option is offered when a
                    // checkpoint exists and videos are ready and enabled.
                    if (BaseLevel.this.lives == 0) {
                        BaseLevel.this.skipScreenshot = true;
                        BaseLevel.this.gameOverDialog.disableContinue();
                    } else if (BaseLevel.this.checkpoint != null && PocongGame.isReady && GameConfig.retryVideoEnabled) {
                        BaseLevel.this.gameOverDialog.showVideoOption();
                    }

                    BaseLevel.this.addFrontActor(BaseLevel.this.gameOverDialog);
                    BaseLevel.this.pauseWorld();

                    PocongGame.soundPlayer.play("gameover.ogg");

                    if (!BaseLevel.this.skipScreenshot && !PocongGame.skipIntro) {
                        // If the capture finished before the dialog appeared it is saved and shown
                        // here; if not, onScreenshotReady shows it when it arrives.
                        if (BaseLevel.this.screenshotImage == null && BaseLevel.this.screenshotReady) {
                            BaseLevel.this.saveScreenshot();
                            BaseLevel.this.gameOverDialog.setPicture(BaseLevel.this.screenshotImage);
                            return;
                        }
                    } else {
                        BaseLevel.this.gameOverDialog.setPicture(null);
                        if (BaseLevel.this.lives > 0) {
                            BaseLevel.this.notifyListener(7);
                        }
                    }
                }
            });

            if (!PocongGame.skipIntro) {
                scheduleTask(0.3f, new Scheduler.Callback() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Lives never go below 0.
            if (lives > 0) {
                lives -= 1;
            }

            PocongGame.logEvent("level " + levelNumber + " failed");

            if (levelNumber == PocongGame.saveData.getPrg()) {
                onFurthestLevelFail();
            }

            // enemies past the marker come back on retry
            if (checkpointTrigger != null) {
                Iterator i = getEnemies().iterator();
                while (i.hasNext()) {
                    Actor enemy = (Enemy) i.next();
                    if (enemy.getX() > checkpointTrigger.getX()) {
                        pendingEnemies.add(enemy);
                    }
                }
                checkpointTrigger = null;
            }
        }
    }

    public void spawnBulletExplosion(float x, float y) {
        PhysicsActor explosion = (BulletExplosion) bulletExplosionPool.obtain();
        explosion.setPosition(x, y);
        addToWorld(explosion);
    }

    /**
     * Only a playing level can complete, so the finish cannot trigger twice. The save data gets
     * the failure reset, the bat flag cleared and the countdown lowered, then the world stops and
     * the bonus tally appears 1 s later.
     */
    protected void completeLevel() {
        if (state != 1) {
            return;
        }
        state = 4;
        notifyListener(3);

        if (levelNumber == PocongGame.saveData.getPrg()) {
            PocongGame.saveData.resetFailures();
        }
        if (PocongGame.saveData.getBatLevel() == levelNumber && PocongGame.saveData.isBatActive()) {
            PocongGame.saveData.setBatActive(false);
        }
        // The countdown drops by one per completion only while its mode is below 2, and never
        // below 0.
        if (PocongGame.saveData.getCountdownMode() < 2) {
            int countdown = PocongGame.saveData.getCountdown();
            if (countdown > 0) {
                countdown--;
                PocongGame.saveData.setCountdown(countdown);
            }
        }

        hero.stopFootstep();
        pauseWorld();
        frontStage.clear();
        bonusTally.start(coins, kills);
        scheduleTask(1.0f, new Scheduler.Callback() {
            @Override
            public void run() {
                BaseLevel.this.addFrontActor(BaseLevel.this.bonusTally);
                PocongGame.soundPlayer.playMusic("finish.ogg");
                BaseLevel.this.fadeOutStageSounds();
            }
        });

        // Score counts each coin as 1 and each kill as 10: 35 coins and 4 kills give 75.
        int score = coins + kills * 10;
        PocongGame.saveData.updateLevelScore(levelNumber, score);
        unlockNextLevel();
        PocongGame.saveData.addCoins(coins);
        PocongGame.saveData.addKills(1, pocongKills);
        PocongGame.saveData.addKills(2, walkerKills);
        PocongGame.saveData.addKills(3, kuntiKills);

        PocongGame.logEvent("level " + levelNumber + " success");
        ValueMaps params = new ValueMaps();
        params.putInt("time", (int) elapsedTime);
        params.putInt("level_id", levelNumber);
        params.putInt("retry_count", retryCount);
        params.putInt("score", score);
        PocongGame.logEventWithParams("level_complete", params);

        notifyListener(10);
        notifyListener(16);
    }

    /**
     * The bullet is already in the world when it is returned.
     */
    public EnemyBullet spawnEnemyBullet(float x, float y) {
        EnemyBullet bullet = (EnemyBullet) enemyBulletPool.obtain();
        bullet.setPosition(x, y);
        addToWorld(bullet);
        return bullet;
    }

    /**
     * Seven particles, each nudged up to 1 unit at random and launched along the angle of that
     * nudge, converted to degrees, so they spray outward from the point.
     */
    protected void explode(float x, float y) {
        int numPart = 7;

        while (numPart-- > 0) {
            Particle part = (Particle) debrisPool.obtain();
            part.setPosition(x, y);
            part.moveBy(MathUtils.random(-1.0f, 1.0f), MathUtils.random(-1.0f, 1.0f));
            addToWorld(part);
            part.launch(MathUtils.atan2(part.getY() - y, part.getX() - x) * MathUtils.radiansToDegrees);
        }

        PocongGame.soundPlayer.play("explosion.ogg");
    }

    /**
     * Shows the intro only for levels that have intro text not yet seen.
     */
    protected boolean shouldShowIntro(String intro) {
        return intro != null && !PocongGame.saveData.isIntroShown(levelNumber);
    }

    public void spawnDust(float x, float y) {
        PhysicsActor dust = (HitEffect) dustPool.obtain();
        dust.setPosition(x, y);
        addToWorld(dust);
    }

    /**
     * The first PauseMenu among the front stage's children is dismissed; with none, a game-over
     * dialog that is on stage gets the back press.
     */
    public void dismissTopDialog(Rectangle area) {
        Iterator i = frontStage.getRoot().getChildren().iterator();
        PauseMenu menu;
        while (true) {
            if (!i.hasNext()) {
                menu = null;
                break;
            }
            Actor actor = (Actor) i.next();
            if (actor instanceof PauseMenu) {
                menu = (PauseMenu) actor;
                break;
            }
        }

        if (menu != null) {
            menu.dismiss();
            return;
        }
        Actor dialog = gameOverDialog;
        if (dialog != null && dialog.getParent() != null) {
            gameOverDialog.onBackPressed();
        }
    }

    /**
     * A mini hero fires from the small pool, offset 10 ahead and 6 up; otherwise the blast comes
     * from the full pool, 32 ahead. Each shot costs one energy, the button hides at zero or below,
     * and every live enemy is told through onProjectileHit.
     */
    protected KameBlast fireKame(float x, float y, boolean facingRight) {
        KameBlast blast;

        if (hero.isMini()) {
            blast = (KameBlast) smallKamePool.obtain();
            blast.addListener(smallKameListener);
        } else {
            blast = (KameBlast) kamePool.obtain();
            blast.addListener(kameListener);
        }

        blast.setPosition(x, y);
        if (facingRight) {
            blast.setFacingRight(true);
            if (hero.isMini()) {
                blast.moveBy(10.0f, 6.0f);
            } else {
                blast.moveBy(32.0f, 0.0f);
            }
        } else {
            blast.setFacingRight(false);
            if (hero.isMini()) {
                blast.moveBy(-10.0f, 6.0f);
            } else {
                blast.moveBy(-32.0f, 0.0f);
            }
        }
        addToWorld(blast);

        PocongGame.soundPlayer.play("kame.ogg");

        energyCount--;
        energyBar.setCount(energyCount);
        if (energyCount <= 0) {
            energyBar.setVisible(false);
        }

        Iterator i = enemies.iterator();
        while (i.hasNext()) {
            ((Enemy) i.next()).onProjectileHit(blast);
        }

        return blast;
    }

    /**
     * Hook for enemy event type 2; empty by default.
     */
    protected void onEnemyRemoved(Enemy enemy) {
    }

    public PooledKnife spawnKnife() {
        PooledKnife knife = (PooledKnife) knifePool.obtain();
        addToWorld(knife);
        return knife;
    }

    /**
     * Passes the bounds to Bat.setLimits in the order top, right, bottom, left; without a bat it
     * does nothing.
     */
    protected void setBatLimits(float left, float right, float top, float bottom) {
        if (bat != null) {
            bat.setLimits(top, right, bottom, left);
        }
    }

    /**
     * Pays out by rewardType and then resets it to -1, so a second call without a new request
     * reaches the final branch and doubles the bonus tally.
     */
    public void grantReward() {
        int type = rewardType;
        if (type == 1) {
            retryWithReward(true);
            PocongGame.logEvent("get_reward_continue");
        } else if (type == 5) {
            retryWithReward(false);
            // The food is placed after 1.1 s, just after restoreCheckpoint (scheduled at 1 s) has
            // made the new hero, so it lands 64 right of and 64 above that hero.
            scheduleTask(1.1f, new Scheduler.Callback() {
                @Override
                public void run() {
                    Food food = new Food();
                    food.setX(BaseLevel.this.hero.getRight() + 64.0f);
                    food.setY(BaseLevel.this.hero.getBottom() + food.getHeight() / 2.0f + 64.0f);
                    BaseLevel.this.addToWorld(food);
                }
            });
            PocongGame.logEvent("get_reward_continue");
        } else if (type == 2) {
            // The help reward only does something in a boss level.
            if (this instanceof BossLevel2) {
                ((BossLevel2) this).spawnSpecial();
                PocongGame.logEvent("get_reward_boss_help");
            }
        } else if (type == 3) {
            // Coins double in place: 40 becomes 80, and the counter animates to it.
            int doubled = coins *= 2;
            coinCounter.updateValue(doubled, true);
            PocongGame.logEvent("get_reward_double_coins");
        } else if (type == 4) {
            PocongGame.saveData.setBatActive(true);
            spawnBat();
            PocongGame.logEvent("get_reward_bat");
        } else {
            if (bonusTally != null) {
                bonusTally.doubleBonus();
            }
        }
        rewardType = -1;
    }

    protected void onHintUsed(HintOverlay hint) {
    }

    /**
     * Only a BatOffer pays for a video: it is pressed, faded and hidden, and rewardType 4 is set
     * before the listener is asked for a video. Returns whether the hint was handled.
     */
    protected boolean tryVideoReward(HintOverlay hint) {
        if (hint instanceof BatOffer) {
            hint.setPressed(true);
            hint.scheduleFadeOut();
            hint.setVisible(false);

            PocongGame.logEvent("betmen_video_clicked");
            rewardType = 4;

            notifyListener(9);
            return true;
        }
        return false;
    }

    /**
     * In test or ads mode, the background comes from the test setting, or else from the level
     * number in the map name, which also replaces levelNumber. The name is cut after five
     * characters: "level12.tmx" gives "12", while "mylevel3.tmx" gives "el3", which is not numeric
     * and is ignored.
     */
    protected void applyDebugBackground() {
        if (PocongGame.skipIntro || GameConfig.adsEnabled) {
            String name;
            if (PocongGame.skipIntro) {
                name = PocongGame.defaultMap;
            } else {
                name = GameConfig.adsMapName;
            }

            if (PocongGame.testBackground != null) {
                levelBackground = "level_bg" + PocongGame.testBackground;
                return;
            }

            // take the level number from the map file name
            if (name.contains("level")) {
                String levelPosition = name.substring(5, name.length());
                String levelPositionNum = levelPosition.substring(0, levelPosition.indexOf("."));

                if (isNumeric(levelPositionNum)) {
                    int level = Integer.parseInt(levelPositionNum);
                    Map backgrounds = GameConfig.levelBackgrounds;
                    if (backgrounds.containsKey(level)) {
                        levelBackground = (String) backgrounds.get(level);
                    }

                    levelNumber = level;
                }
            }
        }
    }

    /**
     * Only a playing level pauses. With showMenu the pause menu appears: event 1 resumes, and
     * event 2 resumes and then sends listener event 2. Music drops to 0.3 volume until resumeGame
     * raises it back.
     */
    protected void pauseGame(boolean showMenu) {
        if (state != 1) return;

        state = 2;
        pauseWorld();

        PocongGame.soundPlayer.stopMusic("footstep.ogg");

        if (showMenu) {
            PauseMenu menu = new PauseMenu(getStageWidth(), getStageHeight());
            addFrontActor(menu);
            menu.addListener(new ActionListener() {
                @Override
                protected void onAction(int type, Actor source) {
                    if (type == 1) {
                        BaseLevel.this.resumeGame();
                        BaseLevel.this.notifyListener(14);
                        BaseLevel.this.notifyListener(8);
                        BaseLevel.this.removeActor(menu);
                        return;
                    }
                    if (type == 2) {
                        BaseLevel.this.resumeGame();
                        BaseLevel.this.notifyListener(14);
                        BaseLevel.this.notifyListener(8);
                        BaseLevel.this.notifyListener(2);
                    }
                }
            });

            notifyListener(7);
        }

        PocongGame.soundPlayer.setMusicVolume(0.3f);
    }

    /**
     * The cleanup runs once. The listener events and super.dispose run on every call.
     */
    @Override
    public void dispose() {
        if (!disposed) {
            DarknessLayer.reset();

            // A level closed before loadLevel ran has no map or background yet.
            if (tiledMap != null) {
                tiledMap.dispose();
            }
            PocongGame.soundPlayer.stopMusic("finish.ogg");
            if (musicName != null) {
                PocongGame.soundPlayer.stopMusic(musicName);
            }
            PocongGame.soundPlayer.stopMusic("footstep.ogg");
            PocongGame.soundPlayer.stopMusic("energy.ogg");
            PocongGame.soundPlayer.stopMusic("music_magic.ogg");

            // The animation cache is static: every cached animation is disposed and the map set to
            // null, so the next getCachedAnimation call rebuilds it.
            Map cache = BaseLevel.animationCache;
            if (cache != null) {
                for (Animator animation : (Collection<Animator>) cache.values()) {
                    animation.dispose();
                }
                BaseLevel.animationCache.clear();
                BaseLevel.animationCache = null;
            }

            if (backgroundTexture != null) {
                backgroundTexture.dispose();
            }

            disposed = true;
        }

        notifyListener(14);
        notifyListener(8);

        super.dispose();
    }

    /**
     * Two croaks, 2 s apart.
     */
    protected void playFrog() {
        PocongGame.soundPlayer.play("frog.ogg");
        PocongGame.soundPlayer.playSoundDelayed("frog.ogg", 2.0f);
    }

    /**
     * Only one handler runs per pair, tried in a fixed order: hero, then the hero's attack box,
     * then an enemy. An enemy touching the hero is treated as a hero contact only.
     */
    @Override
    public void onCollide(PhysicsActor first, PhysicsActor second, float time) {
        Hero current = hero;
        if (first == current) {
            onHeroContact(second);
            return;
        }
        if (second == current) {
            onHeroContact(first);
            return;
        }
        PhysicsActor attackBox = current.hand;
        if (first == attackBox) {
            handleAttackContact(second);
            return;
        }
        if (second == attackBox) {
            handleAttackContact(first);
            return;
        }
        if (first instanceof Enemy) {
            handleEnemyCollision((Enemy) first, second);
            return;
        }
        if (second instanceof Enemy) {
            handleEnemyCollision((Enemy) second, first);
        }
    }

    /**
     * Schedules quake events every tenth of quakeDuration from time 0, about ten jolts over 0.3 s,
     * and starts quakeTimer, which hurts the hero during the shake.
     */
    public void shakeScreen(boolean mini) {
        float inc1 = quakeDuration / 10.0f;
        for (float time = 0.0f; time < quakeDuration; time += inc1) {
            scheduleDelayedEvent("quake", time);
        }
        quakeTimer = quakeDuration;

        PocongGame.soundPlayer.play("quake.ogg");
    }

    protected void loadLevel() {
        // The background comes from the level's entry in GameConfig.levelBackgrounds, else
        // "level_bg", and applyDebugBackground may replace it.
        if ((levelBackground = (String) GameConfig.levelBackgrounds.get(levelNumber)) == null) {
            levelBackground = "level_bg";
        }
        applyDebugBackground();

        backgroundTexture = new Texture("bgs/" + levelBackground + ".jpg");
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(backgroundTexture), true, false, 10.0f);

        loadMap(levelNumber);
        MapProperties tiledMapProps = tiledMap.getProperties();
        int mapWidthTiles = tiledMapProps.get("width", Integer.class).intValue();
        int mapHeightTiles = tiledMapProps.get("height", Integer.class).intValue();
        int tilePixelWidth = tiledMapProps.get("tilewidth", Integer.class).intValue();
        int tilePixelHeight = tiledMapProps.get("tileheight", Integer.class).intValue();
        // For example, 100 tiles of 32 pixels give a 3200-pixel map.
        mapWidth = mapWidthTiles * tilePixelWidth;
        mapHeight = mapHeightTiles * tilePixelHeight;

        // left, right and top edges
        PhysicsActor leftEdge = new PhysicsActor();
        leftEdge.setSize(64.0f, mapHeight);
        leftEdge.setX(-32.0f);
        leftEdge.setY(mapHeight / 2);
        addBody(leftEdge, true);

        PhysicsActor rightEdge = new PhysicsActor();
        rightEdge.setSize(64.0f, mapHeight);
        rightEdge.setX(mapWidth + 32);
        rightEdge.setY(mapHeight / 2);
        addBody(rightEdge, true);

        PhysicsActor topEdge = new PhysicsActor();
        topEdge.setSize(mapWidth, 64.0f);
        topEdge.setX(mapWidth / 2);
        topEdge.setY(mapHeight + 32);
        addBody(topEdge, true);

        cameraControl.setBounds(new Rectangle(0.0f, 0.0f, mapWidth, mapHeight));
        cameraControl.setFollowSpeed(10.0f);

        // Levels 31 to 40 and level 1004 get drifting fog, placed once the map
        // size and the camera bounds are known.
        if (levelNumber > 30 && levelNumber <= 40) {
            spawnFog();
        }
        if (levelNumber == 1004) {
            spawnFog();
        }

        String previousName = "";
        TileLayer darknessLayer = null;
        TileLayer tileLayer = null;
        int layerIndex = 0;
        int mapObjId = 0;
        // Consecutive tile layers share one TileLayer renderer. A run breaks at a water boundary,
        // a darkness layer or an object layer. Layers ground, deco, water, front give three
        // renderers: ground+deco, water, front.
        for (MapLayer mapLayer : tiledMap.getLayers()) {
            if (mapLayer instanceof TiledMapTileLayer) {
                if (mapLayer.getName().contains("darkness")) {
                    if (darknessLayer == null) {
                        // Consecutive darkness layers likewise share one DarknessLayer, which
                        // draws with the main stage's batch.
                        darknessLayer = new DarknessLayer(this, camera, tiledMap, layerIndex, mainStage.getBatch());
                        addMainActor(darknessLayer);
                    } else {
                        darknessLayer.addLayer(layerIndex);
                    }
                    tileLayer = null;
                } else if (allowLayer(mapLayer.getName())) {
                    // water layers are rendered separately
                    if (!previousName.contains("water") && mapLayer.getName().contains("water")
                            || previousName.contains("water") && !mapLayer.getName().contains("water")) {
                        tileLayer = null;
                    }

                    if (tileLayer == null) {
                        tileLayer = new TileLayer(camera, tiledMap, layerIndex, batch);
                        // With shading on, non-water layers are tinted at 0.75.
                        if (GameConfig.shadeTiles && !mapLayer.getName().contains("water")) {
                            tileLayer.setShade(true, 0.75f);
                        }
                        addMainActor(tileLayer);
                    } else {
                        tileLayer.addLayer(layerIndex);
                    }
                    darknessLayer = null;
                }

                previousName = mapLayer.getName();
            } else {
                // Every object layer except "dark" spawns its objects. mapObjId counts objects
                // from 1 across all layers, so each entry id is unique in the map.
                if (mapLayer.getObjects().getCount() > 0) {
                    if (!mapLayer.getName().equals("dark")) {
                        for (MapObject object : mapLayer.getObjects()) {
                            mapObjId++;
                            spawnFromObject(object);
                            PhysicsActor last;
                            if (getActors().size > 0) {
                                last = (PhysicsActor) getActors().get(getActors().size - 1);
                            } else {
                                last = null;
                            }
                            if (last != null && last instanceof ExpirableActor) {
                                ExpirableActor respawnable = (ExpirableActor) last;
                                // Only an actor not yet tagged (id -1) gets an entry, so the
                                // object is replayed by respawnObjects.
                                if (respawnable.mapObjectId == -1) {
                                    ObjectEntry entry = new ObjectEntry(object, mapObjId);
                                    if (last instanceof Item) {
                                        entry.isItem = true;
                                    }
                                    objectEntries.add(entry);
                                    if (object instanceof RectangleMapObject) {
                                        Rectangle area = ((RectangleMapObject) object).getRectangle();
                                        respawnable.setSpawnEntry(area.x + area.width / 2.0f, mapObjId);
                                    }
                                }
                            }
                        }
                    }

                    // keep the hero above the objects
                    if (hero != null) {
                        removeActorLater(hero);
                        addToWorld(hero);
                    }
                }
                darknessLayer = null;
                tileLayer = null;
            }
            layerIndex++;
        }

        // HeroDialog actors are moved just before the hero in draw order, and the first enemy's z
        // index is recorded.
        Iterator iterator = getActors().iterator();
        int firstEnemyZIndex = -1;
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            if (actor instanceof HeroDialog) {
                insertBefore(hero, actor);
            }
            if (actor instanceof Enemy && firstEnemyZIndex == -1) {
                firstEnemyZIndex = actor.getZIndex();
            }
        }

        Iterator iterator1 = getActors().iterator();
        while (iterator1.hasNext()) {
            Actor actor = (PhysicsActor) iterator1.next();
            // Each StupidityTest takes the index of the first enemy in the list, so it draws just
            // below that enemy; with no enemy it keeps its place.
            if (actor instanceof StupidityTest && firstEnemyZIndex != -1) {
                actor.setZIndex(firstEnemyZIndex);
            }
        }

        // Runs after every object exists, since triggers and spawners may come in any order in the
        // map.
        linkBricks();
        cameraControl.setZoom(1.2f);

        cameraControl.setTarget(hero);
        cameraControl.snapTo(hero);

        cameraControl.setOffsetY(0.0f);

        // HUD top row, left to right: back button, health, coins, 12 apart and 6 below the top;
        // the bag sits at the right.
        addFrontActor(backButton = PocongGame.createImageButton("back_btn"));
        backButton.setX(12.0f);
        backButton.setY(getStageHeight() - backButton.getHeight() - 6.0f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BaseLevel.this.pauseGame(true);
            }
        });

        addFrontActor(heroHealth = new HeroHealth(lives));
        heroHealth.setX(backButton.getRight() + 12.0f);
        heroHealth.setY(getStageHeight() - heroHealth.getHeight() - 6.0f);
        heroHealth.setValue((int) (hero.getHealthRatio() * 100.0f));

        addFrontActor(coinCounter = new CoinCounter("coin_icon", 150.0f));
        coinCounter.setX(heroHealth.getRight() + 12.0f);
        coinCounter.setY(getStageHeight() - coinCounter.getHeight() - 6.0f);
        coinCounter.setValue(0);

        lanternTimer = new LanternTimer(this);
        owlTimerView = new OwlTimer(this);
        maskTimer = new MaskTimer(this);

        addFrontActor(bagIcon = new BagIcon());
        bagIcon.setX(getStageWidth() - bagIcon.getWidth() - 12.0f);
        bagIcon.setY(getStageHeight() - bagIcon.getHeight() - 6.0f);
        bagIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BaseLevel.this.openInventory();
            }
        });

        addFrontActor(fullIcon = PocongGame.createImage("full"));
        fullIcon.setPosition(bagIcon.getX() - fullIcon.getWidth(), bagIcon.getY() - fullIcon.getHeight());
        fullIcon.setVisible(false);

        // Bottom row: the pad at the left, then jump, attack and the hidden energy button from
        // right to left, 20 apart.
        addFrontActor(controlPad = new ControlPad());
        controlPad.setY(10.0f);
        controlPad.setX(20.0f);

        addFrontActor(jumpButton = PocongGame.createImageButton("jump_btn"));
        jumpButton.setX(getStageWidth() - jumpButton.getWidth() - 20.0f);
        jumpButton.setY(10.0f);

        addFrontActor(attackButton = PocongGame.createImageButton("attack_btn"));
        attackButton.setX(jumpButton.getX() - attackButton.getWidth() - 20.0f);
        attackButton.setY(10.0f);

        addFrontActor(energyBar = new BlastButton());
        energyBar.setX(attackButton.getX() - energyBar.getWidth() - 20.0f);
        energyBar.setY(10.0f);
        energyBar.setVisible(false);

        (inventory = new Inventory(bagIcon, getStageWidth(), getStageHeight())).addListener(inventoryListener);
        inventory.loadItems();

        (bonusTally = new BonusTally(levelNumber, getStageWidth(), getStageHeight())).addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                if (type == 1) {
                    BaseLevel.this.notifyListenerWith(2, 1);
                    return;
                }
                if (type == 2) {
                    BaseLevel.this.notifyListener(9);
                }
            }
        });

        // Runs only after every body exists and the map size is known.
        initGrid(mapWidth, mapHeight, 30);

        if (loadingOverlay != null) {
            removeActor(loadingOverlay);
            loadingOverlay = null;
        }

        // Subclass hook, run before the state turns to 1.
        onLevelReady();

        state = 1;
        wolfTimer = MathUtils.random(10, 20);

        Gdx.app.log("Level", "num coins : " + coinCount);
        Gdx.app.log("Level", "num enemies : " + enemyCount);

        // Every FlipFlop gets the full list, itself included.
        Array flipFlops = new Array<>();
        Iterator iterator2 = getActors().iterator();
        while (iterator2.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator2.next();
            if (actor instanceof FlipFlop) {
                flipFlops.add((FlipFlop) actor);
            }
        }

        Iterator iterator3 = flipFlops.iterator();
        while (iterator3.hasNext()) {
            ((FlipFlop) iterator3.next()).addLinks(flipFlops);
        }

        // A bat bought earlier for this level comes back on each load.
        if (PocongGame.saveData.getBatLevel() == levelNumber && PocongGame.saveData.isBatActive()) {
            spawnBat();
        }

        notifyListener(12);
    }

    /**
     * Prefills pools for effects that come in bursts, puts up the loading screen and starts the
     * load after getInitialDelay; test runs skip the intro step.
     */
    @Override
    protected void buildScreen() {
        UiUtils.prefillPool(20, smokePool);
        UiUtils.prefillPool(60, sparkPool);
        UiUtils.prefillPool(20, brickPool);
        UiUtils.prefillPool(6, knifePool);
        UiUtils.prefillPool(20, rockPool);

        addLoadingOverlay();

        scheduleTask(getInitialDelay(), new Scheduler.Callback() {
            @Override
            public void run() {
                if (PocongGame.skipIntro) {
                    BaseLevel.this.loadLevel();
                    return;
                }
                BaseLevel.this.loadNextStep();
            }
        });
    }

    /**
     * Hands out a pooled Fume.
     */
    public Fume obtainShot() {
        return (Fume) shotPool.obtain();
    }

    /**
     * Only a paused level resumes; music returns to full volume.
     */
    protected void resumeGame() {
        if (state != 2) return;

        state = 1;
        resumeWorld();

        PocongGame.soundPlayer.setMusicVolume(1.0f);
    }

    /**
     * Undoes addActorTo's bookkeeping. Coins go back to coinItemPool and kame explosions to
     * kameExplosionPool at once, and a flying enemy bursts into debris as it leaves.
     */
    @Override
    public void removeActorLater(PhysicsActor actor) {
        if (actor instanceof Coin) {
            Coin coin = (Coin) actor;
            coinList.removeValue(coin, true);
            coinItemPool.free(coin);
        } else if (actor instanceof KameBlast) {
            DarknessLayer.unregister(actor);
        } else if (actor instanceof Enemy) {
            DarknessLayer.unregister(actor);
            enemies.removeValue((Enemy) actor, true);
            actor.removeListener(enemyListener);
            if (actor instanceof FlyingEnemy) {
                explode(actor.getX(), actor.getY());
            }
        } else if (actor instanceof KameExplosion) {
            DarknessLayer.unregister(actor);
            kameExplosionPool.free((KameExplosion) actor);
        } else if (actor instanceof Bat || actor instanceof Dart || actor instanceof Dart.Hit) {
            DarknessLayer.unregister(actor);
        }

        super.removeActorLater(actor);
    }

    /**
     * Replaces any existing hero. The old one loses its listeners, so its events no longer reach
     * heroListener, and the new one keeps its mini state and draw depth. It is centred on the
     * rectangle with its feet on the rectangle's bottom.
     */
    protected void spawnHero(Rectangle area) {
        Actor current = hero;
        int layer;
        boolean mini;
        if (current != null) {
            layer = current.getZIndex();
            hero.clearListeners();
            removeActorLater(hero);
            mini = hero.isMini();
        } else {
            mini = false;
            layer = -1;
        }

        hero = new Hero(this);

        if (mini) {
            hero.setMini(true);
        }

        hero.setPosition(area.x + area.width / 2.0f, area.y + hero.getHeight() / 2.0f);
        addToWorld(hero);

        if (layer != -1) {
            hero.remove();
            mainStage.getRoot().addActorAt(layer, hero);
        }

        hero.addListener(heroListener);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Escape and Back close the intro when it is showing, else pause with the menu. Other keys
        // pass through the test-only cheats, then P, then the base screen.
        if (keycode != Input.Keys.ESCAPE && keycode != Input.Keys.BACK) {
            if (PocongGame.skipIntro || GameConfig.adsEnabled) {
                if (keycode == Input.Keys.E) {
                    hero.energize();
                    return true;
                }
                if (keycode == Input.Keys.M) {
                    hero.equip(true, 10);
                    showOverlay(lanternTimer);
                    PocongGame.soundPlayer.play("lantern_on.ogg");
                    return true;
                }
                if (keycode == Input.Keys.N) {
                    // This key has no return, so it goes on through the later checks and reaches
                    // super.keyDown.
                    hero.setMasked(!hero.isMasked());
                }
                if (keycode == Input.Keys.F) {
                    hero.resetHealth();
                    updateHealthView();
                    PocongGame.soundPlayer.play("eat.ogg");
                    return true;
                }
                if (keycode == Input.Keys.S) {
                    hero.setShield(true, 5.0f);
                    return true;
                }
                if (keycode == Input.Keys.R) {
                    notifyListener(1);
                    return true;
                }
                if (keycode == Input.Keys.V) {
                    hero.activateVanish();
                    return true;
                }
                if (keycode == Input.Keys.F1) {
                    completeLevel();
                    return true;
                }
            }
            if (keycode == Input.Keys.F1 && (PocongGame.skipIntro || GameConfig.adsEnabled)) {
                completeLevel();
                return true;
            }
            // P pauses while playing; in any other state it calls resumeGame, which acts only when
            // paused.
            if (keycode == Input.Keys.P) {
                if (state == 1) {
                    pauseGame(false);
                } else {
                    resumeGame();
                }
                return true;
            }
            return super.keyDown(keycode);
        }
        if (introDialog != null) {
            closeIntro();
            return true;
        }
        pauseGame(true);
        return true;
    }

    /**
     * The overlay frees its textures once removed, so each use needs a new one.
     */
    protected void addLoadingOverlay() {
        addFrontActor(loadingOverlay = new LoadingOverlay());
    }

    /**
     * Builds actors from one map object by its name. Most are centred on the rectangle in x and
     * stand on its bottom edge. Nameless objects become static solid bodies filling the rectangle.
     */
    protected void spawnFromObject(MapObject obj) {
        boolean isRect = obj instanceof RectangleMapObject;
        String text = null;
        WalkerEnemy walker = null;
        SkeletonEnemy skeleton = null;
        Owl owl = null;
        ElevatorDoor elevator = null;
        Pocong pocong = null;
        Rectangle area;
        if (isRect) {
            area = ((RectangleMapObject) obj).getRectangle();
        } else {
            area = null;
        }

        String objType = obj.getName();
        if (objType == null) {
            PhysicsActor body = new PhysicsActor();
            body.setSize(area.width, area.height);
            body.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
            addBody(body, true);
            return;
        }

        if (objType.equals("hero")) {
            spawnHero(area);
        } else if (objType.equals("finish")) {
            PhysicsActor finish = new PhysicsActor();
            finishActor = finish;
            finish.ignoreCollision = true;
            finish.setHeld(true);
            finishActor.setSize(area.width, area.height);
            finishActor.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
            addToWorld(finishActor);
        } else if (objType.equals("coin")) {
            Coin coin = (Coin) coinItemPool.obtain();
            if (!isCoinBlocked(coin)) {
                coin.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(coin);
                coinCount++;
            }
        } else if (objType.contains("enemy1")) {
            if (objType.contains("enemy10")) {
                pocong = new Pocong();
                if (objType.equals("enemy10_l")) {
                    pocong.setFacingRight(false);
                }
                pocong.setX(area.x + area.width / 2.0f);
                pocong.setY(area.y + pocong.getHeight() / 2.0f);
                addToWorld(pocong);
            } else if (objType.contains("enemy11")) {
                pocong = new LaserPocong();
                if (objType.equals("enemy11_l")) {
                    pocong.setFacingRight(false);
                }
                pocong.setX(area.x + area.width / 2.0f);
                pocong.setY(area.y + pocong.getHeight() / 2.0f);
                addToWorld(pocong);
            } else if (objType.equals("enemy12")) {
                pocong = new Pocong();
                // An enemy12 Pocong starts 256 either side of the rectangle centre; x is redrawn
                // until the Pocong overlaps nothing.
                float left = area.width / 2.0f + area.x - 256.0f;
                float right = area.x + area.width / 2.0f + 256.0f;
                pocong.setY(area.y + pocong.getHeight() / 2.0f);
                addToWorld(pocong);

                // pick a random free spot
                pocong.setX(MathUtils.random(left, right));
                while (findCollider(pocong) != null) {
                    pocong.setX(MathUtils.random(left, right));
                }
            }
            markPassable(pocong, obj);
        } else if (objType.contains("enemy2")) {
            if (objType.equals("enemy20")) {
                walker = new WalkerEnemy();
                walker.setX(area.x + area.width / 2.0f);
                walker.setY(area.y + walker.getHeight() / 2.0f);
                addToWorld(walker);
            } else if (objType.equals("enemy21")) {
                walker = new GunnerEnemy();
                walker.setX(area.x + area.width / 2.0f);
                walker.setY(area.y + walker.getHeight() / 2.0f);
                addToWorld(walker);
            }
            markPassable(walker, obj);
        } else if (objType.contains("enemy3")) {
            if (objType.equals("enemy30")) {
                KuntiJumper enemy = new KuntiJumper();
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.equals("enemy31")) {
                KuntiKnifeThrower enemy = new KuntiKnifeThrower();
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.equals("enemy32")) {
                HarleyKunti enemy = new HarleyKunti(true);
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.equals("enemy32_right")) {
                HarleyKunti enemy = new HarleyKunti(false);
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.equals("enemy33")) {
                KuntiKnifeBoss enemy = new KuntiKnifeBoss();
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.equals("enemy34")) {
                BurstAttacker enemy = new BurstAttacker();
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            }
        } else if (objType.equals("enemy40")) {
            FlyingEnemy enemy = new FlyingEnemy();
            enemy.setX(area.x + area.width / 2.0f);
            enemy.setY(area.y + enemy.getHeight() / 2.0f);
            addToWorld(enemy);
            markPassable(enemy, obj);
        } else if (objType.contains("enemy5")) {
            if (objType.equals("enemy50")) {
                skeleton = new SkeletonEnemy();
                skeleton.setX(area.x + area.width / 2.0f);
                skeleton.setY(area.y + skeleton.getHeight() / 2.0f);
                addToWorld(skeleton);
            } else if (objType.equals("enemy51")) {
                skeleton = new ComboSkeletonEnemy();
                skeleton.setX(area.x + area.width / 2.0f);
                skeleton.setY(area.y + skeleton.getHeight() / 2.0f);
                addToWorld(skeleton);
            }
            markPassable(skeleton, obj);
        } else if (objType.contains("enemy6")) {
            if (objType.contains("enemy60")) {
                SwingEnemy enemy;
                if (objType.equals("enemy60")) {
                    enemy = new SwingEnemy(false);
                } else {
                    enemy = new SwingEnemy(true);
                }
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            } else if (objType.contains("enemy61")) {
                TuyulBoss enemy;
                if (objType.equals("enemy61")) {
                    enemy = new TuyulBoss(false);
                } else {
                    enemy = new TuyulBoss(true);
                }
                enemy.setX(area.x + area.width / 2.0f);
                enemy.setY(area.y + enemy.getHeight() / 2.0f);
                addToWorld(enemy);
                markPassable(enemy, obj);
            }
        } else if (objType.equals("skeleton_big")) {
            game.level.SkeletonEnemy enemy = new game.level.SkeletonEnemy();
            enemy.setPosition(area.x + area.width / 2.0f, area.y + enemy.getHeight() / 2.0f);
            addToWorld(enemy);
        } else if (objType.equals("trap1")) {
            SpikeTrap trap = new SpikeTrap();
            trap.setPosition(area.x + area.width / 2.0f, area.y + trap.getHeight() / 2.0f);
            addToWorld(trap);
        } else if (objType.equals("trap2")) {
            FlippedSpikeTrap trap = new FlippedSpikeTrap();
            trap.setPosition(area.x + area.width / 2.0f, area.y + trap.getHeight() / 2.0f);
            addToWorld(trap);
        } else if (objType.equals("trap3")) {
            Crusher crusher = new Crusher();
            crusher.setPosition(area.x + area.width / 2.0f, area.y + crusher.getHeight() / 2.0f);
            addToWorld(crusher);
            markPassable(crusher, obj);
        } else if (objType.equals("lantern")) {
            Lantern lantern = new Lantern();
            lantern.setX(area.x + area.width / 2.0f);
            lantern.setY(area.y + lantern.getHeight() / 2.0f);
            addToWorld(lantern);

            if (obj.getProperties().containsKey("time")) {
                // A "time" property replaces the lantern's lifetime with a whole number.
                lantern.lifetime = Integer.parseInt(obj.getProperties().get("time").toString());
            }
        } else if (objType.equals("lantern2")) {
            TriggeredLantern lantern = new TriggeredLantern();
            lantern.setX(area.x + area.width / 2.0f);
            lantern.setY(area.y + lantern.getHeight() / 2.0f);
            addToWorld(lantern);

            if (obj.getProperties().containsKey("time")) {
                lantern.lifetime = Integer.parseInt(obj.getProperties().get("time").toString());
            }
        } else if (objType.equals("lantern2_r")) {
            LampTable lantern = new LampTable();
            lantern.setPosition(area.x + area.width / 2.0f, area.y + lantern.getHeight() / 2.0f);
            addToWorld(lantern);
        } else if (objType.equals("food")) {
            Food item = new Food();
            item.setX(area.x + area.width / 2.0f);
            item.setY(area.y + item.getHeight() / 2.0f);
            addToWorld(item);
        } else if (objType.equals("kame")) {
            Kamehameha kame = new Kamehameha();
            kame.setX(area.x + area.width / 2.0f);
            kame.setY(area.y + kame.getHeight() / 2.0f);
            addToWorld(kame);
        } else if (objType.equals("energy")) {
            EnergyDrink item = new EnergyDrink();
            item.setX(area.x + area.width / 2.0f);
            item.setY(area.y + item.getHeight() / 2.0f);
            addToWorld(item);
        } else if (objType.equals("vanish")) {
            VanishingPotion vanish = new VanishingPotion();
            vanish.setX(area.x + area.width / 2.0f);
            vanish.setY(area.y + vanish.getHeight() / 2.0f);
            addToWorld(vanish);
        } else if (objType.equals("compo")) {
            MiniCompo compo = new MiniCompo();
            compo.setX(area.x + area.width / 2.0f);
            compo.setY(area.y + compo.getHeight() / 2.0f);
            addToWorld(compo);
        } else if (objType.equals("shield")) {
            Shield shield = new Shield();
            shield.setX(area.x + area.width / 2.0f);
            shield.setY(area.y + shield.getHeight() / 2.0f);
            addToWorld(shield);
        } else if (!objType.equals("brickfall") && !objType.equals("brickfall2")) {
            if (objType.equals("brickfall_trigger")) {
                int id = Integer.parseInt(obj.getProperties().get("id").toString());
                PhysicsActor trigger = new ChoiceNode(id, area.width, area.height);
                trigger.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(trigger);
            } else if (objType.equals("claw")) {
                // The claw drills for 3 s unless "time" says otherwise.
                float drillTime = obj.getProperties().containsKey("time")
                        ? Float.parseFloat(obj.getProperties().get("time").toString()) : 3.0f;
                PhysicsActor claw = new Claw(area.width, area.height, drillTime);
                claw.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(claw);
            } else if (objType.equals("cat")) {
                Cat cat = new Cat();
                cat.setPosition(area.x + area.width / 2.0f, area.y + cat.getHeight() / 2.0f);
                addToWorld(cat);
            } else if (objType.equals("crawl")) {
                PhysicsActor zone = new BlankActor();
                zone.setSize(area.getWidth(), area.getHeight());
                zone.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(zone);
            } else if (objType.equals("owl")) {
                int id = Integer.parseInt(obj.getProperties().get("id").toString());
                float delay;
                if (obj.getProperties().containsKey("time")) {
                    delay = Float.parseFloat(obj.getProperties().get("time").toString());
                } else {
                    delay = 0.0f;
                }

                // several perches can share one owl
                Iterator iterator = getActors().iterator();
                while (iterator.hasNext()) {
                    PhysicsActor actor = (PhysicsActor) iterator.next();
                    if (!(actor instanceof Owl)) {
                        continue;
                    }
                    Owl candidate = (Owl) actor;
                    if (candidate.slot == id) {
                        owl = candidate;
                        break;
                    }
                }

                if (owl == null) {
                    owl = new Owl(id);
                    addToWorld(owl);
                    owl.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f - 10.0f);
                }

                if (delay > 0.0f) {
                    owl.setPerchDelay(delay);
                }

                owl.addWaypoint(area.x + area.width / 2.0f, area.y + area.height / 2.0f - 10.0f);
            } else if (objType.equals("cp")) {
                Checkpoint cp = new Checkpoint(area.width, area.height);
                cp.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(cp);

                // Checkpoints after the first spawned object take its depth.
                if (!firstSpawn) {
                    cp.setZIndex(checkpointZIndex);
                }
            } else if (objType.equals("cp2")) {
                PhysicsActor marker = new Platform(area.width, area.height);
                marker.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                addToWorld(marker);
            } else {
                boolean isSign = objType.equals("sign");
                String key = "text";
                // Language 0 uses "text_en" and 2 uses "text_my" when present; otherwise the plain
                // "text" is shown.
                if (isSign) {
                    String signText = obj.getProperties().get("text").toString();
                    if (PocongGame.localizer.getLanguage() == 0) {
                        if (obj.getProperties().containsKey("text_en")) {
                            signText = obj.getProperties().get("text_en").toString();
                        }
                    } else if (PocongGame.localizer.getLanguage() == 2 && obj.getProperties().containsKey("text_my")) {
                        signText = obj.getProperties().get("text_my").toString();
                    }

                    AnnouncementPanel sign = new AnnouncementPanel(signText);
                    sign.setPosition(area.x + area.width / 2.0f, area.y + sign.getHeight() / 2.0f);
                    addToWorld(sign);
                    sign.addListener(signListener);
                } else if (objType.equals("banana")) {
                    Banana banana = new Banana();
                    banana.setPosition(area.x + area.width / 2.0f, area.y + banana.getHeight() / 2.0f);
                    addToWorld(banana);
                } else if (objType.equals("fume")) {
                    SmokingCrater fume = new SmokingCrater();
                    fume.setPosition(area.x + area.width / 2.0f, area.y + fume.getHeight() / 2.0f);
                    addToWorld(fume);

                    if (obj.getProperties().containsKey("on") && obj.getProperties().containsKey("off")) {
                        fume.setDelayRange(Float.parseFloat(obj.getProperties().get("on").toString()),
                                Float.parseFloat(obj.getProperties().get("off").toString()));
                    }

                    if (obj.getProperties().containsKey("h")) {
                        fume.setHeightInTiles(Integer.parseInt(obj.getProperties().get("h").toString()));
                    }
                } else if (objType.contains("elevator")) {
                    float up = Float.parseFloat(obj.getProperties().get("up").toString());
                    float down = Float.parseFloat(obj.getProperties().get("down").toString());
                    float height = area.height;
                    if (objType.equals("elevator")) {
                        elevator = new ElevatorDoor(1, height, up, down);
                    } else if (objType.equals("elevator2")) {
                        elevator = new ElevatorDoor(2, height, up, down);
                    }

                    elevator.setX(area.x + area.width / 2.0f);
                    elevator.setY(area.y + elevator.getHeight() / 2.0f);

                    addBody(elevator, false);
                    elevator.addListener(new ActionListener() {
                        @Override
                        protected void onAction(int type, Actor source) {
                            ElevatorDoor lift = (ElevatorDoor) source;
                            if (type == 1) {
                                // When a lift opens, the bat is limited to the lift's width and
                                // from its bottom to bottom plus open height.
                                float left = lift.getX() - lift.getWidth() / 2.0f;
                                float right = lift.getX() + lift.getWidth() / 2.0f;
                                float top = lift.getBottom() + lift.getOpenHeight();
                                float bottom = lift.getBottom();
                                BaseLevel.this.setBatLimits(left, right, top, bottom);
                            }
                        }
                    });
                } else if (objType.equals("pendulum")) {
                    float height = area.height;
                    // The pivot hangs 32 below the rectangle's top, with a rope 64 shorter than
                    // the rectangle's height.
                    PhysicsActor pendulum = new Pendulum2(height - 64.0f);
                    pendulum.setX(area.x + area.width / 2.0f);
                    pendulum.setY(area.y + area.height - 32.0f);
                    addToWorld(pendulum);
                } else if (objType.equals("pendulum2")) {
                    float height = area.height;
                    PhysicsActor pendulum = new PendulumVariantTwo(height - 64.0f);
                    pendulum.setX(area.x + area.width / 2.0f);
                    pendulum.setY(area.y + area.height - 32.0f);
                    addToWorld(pendulum);
                } else if (objType.equals("pendulum3")) {
                    float height = area.height;
                    PhysicsActor pendulum = new PendulumVariantFour(height - 64.0f);
                    pendulum.setX(area.x + area.width / 2.0f);
                    pendulum.setY(area.y + area.height - 32.0f);
                    addToWorld(pendulum);
                } else if (objType.equals("ball")) {
                    PhysicsActor ball = new Pendulum();
                    ball.setX(area.x + area.width / 2.0f);
                    ball.setY(area.y + area.height / 2.0f);
                    addToWorld(ball);
                } else if (objType.equals("kamesenin")) {
                    int id = Integer.parseInt(obj.getProperties().get("id").toString());
                    // The key follows the language. With text the senin is built here, otherwise
                    // the addSenin hook builds it from the id.
                    if (PocongGame.localizer.getLanguage() == 0) {
                        key = "text_en";
                    } else if (PocongGame.localizer.getLanguage() == 2) {
                        key = "text_my";
                    }

                    if (obj.getProperties().containsKey(key)) {
                        text = obj.getProperties().get(key).toString();
                    }

                    if (text != null) {
                        KameseninNpc npc = new KameseninNpc(-1, false);
                        npc.setText(PocongGame.localizer.getLanguage(), text);
                        npc.setPosition(area.x + area.width / 2.0f, area.y + npc.getHeight() / 2.0f);
                        addToWorld(npc);
                    } else {
                        addSenin(area, id);
                    }
                } else if (!objType.equals("dimas")) {
                    if (objType.equals("waterdrop")) {
                        PhysicsActor drop = new WaterDrop();
                        drop.setSize(area.width, area.height);
                        drop.setX(area.x + area.width / 2.0f);
                        drop.setY(area.y + area.height / 2.0f);
                        addToWorld(drop);
                    } else if (objType.equals("flip")) {
                        SizedActor zone = new SizedActor(area.width, area.height);
                        zone.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                        addToWorld(zone);

                        // Each flip zone also gets a 192x64 flip floor at the bottom of the
                        // rectangle, centred on the zone. Pocong only turns on the floor, other
                        // enemies on the zone.
                        SizedBox floor = new SizedBox(192.0f, 64.0f);
                        floor.setPosition(zone.getX(), area.y + floor.getHeight() / 2.0f);
                        addToWorld(floor);
                    } else if (objType.equals("gem1")) {
                        Gem gem = new Gem(1);
                        gem.setPosition(area.x + area.width / 2.0f, area.y + gem.getHeight() / 2.0f);
                        addToWorld(gem);
                    } else if (objType.equals("gem2")) {
                        Gem gem = new Gem(2);
                        gem.setPosition(area.x + area.width / 2.0f, area.y + gem.getHeight() / 2.0f);
                        addToWorld(gem);
                    } else if (objType.equals("gem3")) {
                        Gem gem = new Gem(3);
                        gem.setPosition(area.x + area.width / 2.0f, area.y + gem.getHeight() / 2.0f);
                        addToWorld(gem);
                    } else if (objType.equals("thinker")) {
                        int id = obj.getProperties().containsKey("id")
                                ? Integer.parseInt(obj.getProperties().get("id").toString()) : 0;
                        if (PocongGame.localizer.getLanguage() == 0) {
                            key = "text_en";
                        } else if (PocongGame.localizer.getLanguage() == 2) {
                            key = "text_my";
                        }

                        String thought = obj.getProperties().get(key).toString();

                        HeroDialog thinker = new HeroDialog(id, area.width, area.height);
                        thinker.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                        addToWorld(thinker);
                        thinker.showText(PocongGame.localizer.getLanguage(), thought);
                    } else if (objType.equals("mask1")) {
                        Mask mask = new Mask(1);
                        mask.setPosition(area.x + area.width / 2.0f, area.y + mask.getHeight() / 2.0f);
                        addToWorld(mask);
                    } else if (objType.equals("mask2")) {
                        Mask mask = new Mask(2);
                        mask.setPosition(area.x + area.width / 2.0f, area.y + mask.getHeight() / 2.0f);
                        addToWorld(mask);
                    } else if (objType.equals("ads")) {
                        // Ad boards are numbered in map order and get the camera.
                        PhysicsActor ad = new AdBoard(adCount, camera);
                        ad.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                        addToWorld(ad);
                        adCount++;
                    } else if (objType.equals("stupidity_test")) {
                        StupidityTest test = new StupidityTest();
                        test.setX(area.x + area.width / 2.0f);
                        test.setY(area.y + test.getHeight() / 2.0f);
                        addToWorld(test);
                        test.addListener(this.stupidityListener);
                    } else if (objType.equals("minimizer")) {
                        Bouncer changer = new Bouncer(true);
                        changer.setX(area.x + area.width / 2.0f);
                        changer.setY(area.y + changer.getHeight() / 2.0f);
                        addToWorld(changer);
                    } else if (objType.equals("maximizer")) {
                        Bouncer changer = new Bouncer(false);
                        changer.setX(area.x + area.width / 2.0f);
                        changer.setY(area.y + changer.getHeight() / 2.0f);
                        addToWorld(changer);
                    } else if (objType.equals("flipflop")) {
                        FlipFlop flipFlop = new FlipFlop();
                        flipFlop.setPosition(area.x + area.width / 2.0f, area.y + flipFlop.getHeight() / 2.0f);
                        addToWorld(flipFlop);

                        // flipflop ground
                        PhysicsActor ground = new PhysicsActor();
                        ground.setSize(66.0f, 46.0f);
                        ground.setPosition(area.x + area.width / 2.0f, area.y + ground.getHeight() / 2.0f);
                        addBody(ground, true);
                    } else if (objType.equals("gate_a")) {
                        PoleAGate gate = new PoleAGate(area.height);
                        gate.setX(area.x + area.width / 2.0f);
                        gate.setY(area.y + gate.getHeight() / 2.0f);
                        addBody(gate, false);
                        gate.addListener(new ActionListener() {
                            @Override
                            protected void onAction(int type, Actor source) {
                                Gate opened = (Gate) source;
                                if (type == 1) {
                                    float left = source.getX() - opened.getWidth() / 2.0f;
                                    float right = source.getX() + source.getWidth() / 2.0f;
                                    float top = source.getY() + opened.getOpenHeight() / 2.0f;
                                    float bottom = source.getY() - opened.getOpenHeight() / 2.0f;
                                    BaseLevel.this.setBatLimits(left, right, top, bottom);
                                }
                            }
                        });
                    } else if (objType.equals("gate_b")) {
                        PoleBGate gate = new PoleBGate(area.height);
                        gate.setX(area.x + area.width / 2.0f);
                        gate.setY(area.y + gate.getHeight() / 2.0f);
                        addBody(gate, false);
                        gate.addListener(new ActionListener() {
                            @Override
                            protected void onAction(int type, Actor source) {
                                Gate opened = (Gate) source;
                                if (type == 1) {
                                    float left = source.getX() - opened.getWidth() / 2.0f;
                                    float right = source.getX() + source.getWidth() / 2.0f;
                                    float top = source.getY() + opened.getOpenHeight() / 2.0f;
                                    float bottom = source.getY() - opened.getOpenHeight() / 2.0f;
                                    BaseLevel.this.setBatLimits(left, right, top, bottom);
                                }
                            }
                        });
                    } else if (objType.equals("spike")) {
                        SpikeWall spike = new SpikeWall(area.height, false);
                        spike.setX(area.x + area.width / 2.0f);
                        spike.setY(area.y + spike.getHeight() / 2.0f);
                        addToWorld(spike);
                    } else if (objType.equals("spike2")) {
                        SpikeWall spike = new SpikeWall(area.height, true);
                        spike.setX(area.x + area.width / 2.0f);
                        spike.setY(area.y + area.height - spike.getHeight() / 2.0f);
                        addToWorld(spike);
                    } else if (objType.equals("knife")) {
                        int id = obj.getProperties().containsKey("id")
                                ? Integer.parseInt(obj.getProperties().get("id").toString()) : 0;
                        Knife knife = new Knife(this);
                        knife.damage = id;
                        knife.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                        addToWorld(knife);
                    } else if (objType.equals("punch")) {
                        Stomper stomper = new Stomper(area.width, area.height, mapHeight);
                        stomper.setPosition(area.x + area.width / 2.0f, area.y + stomper.getHeight() / 2.0f);
                        addToWorld(stomper);
                    } else if (objType.equals("punch2")) {
                        PhysicsActor clawer = new Clawer(area.width, area.height);
                        clawer.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
                        addToWorld(clawer);
                    } else if (objType.equals("bat")) {
                        // A bat offer appears only once per level, when videos are ready, this is
                        // the bat level, enough progress is saved and no bat is active yet.
                        if (PocongGame.isReady && batSpawned == 0
                                && PocongGame.saveData.getBatLevel() == levelNumber
                                && PocongGame.saveData.getBatProgress() >= GameConfig.batRequirement
                                && !PocongGame.saveData.isBatActive()) {
                            PhysicsActor offer = new BatOffer();
                            offer.setX(area.x + area.width / 2.0f);
                            offer.setY(area.y + area.height / 2.0f);
                            addToWorld(offer);
                            batSpawned++;
                        }
                    } else {
                        // Names matched nowhere go to this hook.
                        onUnknownObject(obj);
                    }
                }
            }
        } else {
            // Brick spawners need id, mode, time, min_time and max_time; "brickfall2" builds kind
            // 2 and "brickfall" kind 1.
            int id = Integer.parseInt(obj.getProperties().get("id").toString());
            int mode = Integer.parseInt(obj.getProperties().get("mode").toString());
            float crackTime = Float.parseFloat(obj.getProperties().get("time").toString());
            float minTime = Float.parseFloat(obj.getProperties().get("min_time").toString());
            float maxTime = Float.parseFloat(obj.getProperties().get("max_time").toString());
            PhysicsActor brick;
            if (objType.equals("brickfall2")) {
                brick = new FallingSpawner(2, id, mode, area.width, area.height, crackTime, minTime, maxTime);
            } else {
                brick = new FallingSpawner(1, id, mode, area.width, area.height, crackTime, minTime, maxTime);
            }
            brick.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f);
            addToWorld(brick);
        }

        // remember the layer of the first spawned objects for checkpoints
        if (firstSpawn && getActors().size > 1) {
            firstSpawn = false;
            checkpointZIndex = ((PhysicsActor) getActors().get(getActors().size - 1)).getZIndex();
        }
    }

    protected void onUnknownObject(MapObject obj) {
    }

    /**
     * Unlocks the next level in the save data.
     */
    protected void unlockNextLevel() {
        PocongGame.saveData.updatePrg(levelNumber + 1);
    }

    public void onLevelReady() {
    }

    protected void addSenin(Rectangle area, int id) {
    }

    /**
     * Lanterns light at level 2 when triggered, else 1, for their lifetime. Food heals fully and
     * kame adds shots. A shield lasts 3 s if improved, else 5 s. A gem goes to every door the hero
     * overlaps.
     */
    protected void useItem(Item item) {
        if (item instanceof Lantern) {
            int level;
            if (item instanceof TriggeredLantern) {
                level = 2;
            } else {
                level = 1;
            }

            hero.equipWithVariant(true, ((Lantern) item).lifetime, level);
            lanternTimer.setLevel(level);
            showOverlay(lanternTimer);
            PocongGame.soundPlayer.play("lantern_on.ogg");
            return;
        }
        if (item instanceof Food) {
            hero.resetHealth();
            updateHealthView();
            PocongGame.soundPlayer.play("eat.ogg");
            return;
        }
        if (item instanceof Kamehameha) {
            addEnergy(((Kamehameha) item).getPower());
            return;
        }
        if (item instanceof EnergyDrink) {
            hero.energize();
            // Setting the timer to 1 s starts the music check again.
            musicTimer = 1.0f;
            return;
        }
        if (item instanceof VanishingPotion) {
            hero.activateVanish();
            return;
        }
        if (item instanceof MiniCompo) {
            item.setX(hero.getX());
            item.setY(hero.getBottom() + item.getHeight() / 2.0f);
            insertBefore(hero, item);

            MiniCompo compo = (MiniCompo) item;
            compo.play();
            // The boost lasts as long as the compo's music; the stage music stops and comes back
            // through onUpdate once isPlayable is true again.
            speedBoostTime = compo.getMusicTime();

            PocongGame.soundPlayer.stopMusic(musicName);
            onBoostStart();
            return;
        }
        if (item instanceof Shield) {
            if (item instanceof ImprovedShield) {
                hero.setShield(true, 3.0f);
                return;
            }
            hero.setShield(true, 5.0f);
            return;
        }
        if (item instanceof Gem) {
            Iterator i = getActors().iterator();
            while (i.hasNext()) {
                PhysicsActor actor = (PhysicsActor) i.next();
                if (actor instanceof Door) {
                    Door door = (Door) actor;
                    if (hero.overlaps(actor)) {
                        door.setPrize((Gem) item);
                    }
                }
            }
        } else if (item instanceof Mask) {
            hero.setMasked(true);
        }
    }

    /**
     * Pauses behind a message that closes and resumes on any event.
     */
    protected void showMessage(String text) {
        pauseGame(false);

        AnnouncementDialog dialog = new AnnouncementDialog(getStageWidth(), getStageHeight(), text);
        addFrontActor(dialog);
        dialog.addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                BaseLevel.this.removeActor(dialog);
                BaseLevel.this.resumeGame();
            }
        });
    }

    /**
     * Only an icon that is still visible gets its alpha and touch back; see hideBagIcon.
     */
    protected void showBagIcon() {
        if (bagIcon.isVisible()) {
            bagIcon.getColor().a = 1.0f;
            bagIcon.setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        if (screenshotRequested) {
            screenshotRequested = false;
            captureScreenshot();
        }
    }

    public float getBoostTime() {
        return speedBoostTime;
    }

    /**
     * Marches from (x, y) by step until a solid point or maxDistance. Distance adds the step
     * length, cut to an int each time: a 4.5 step gives 0, 4, 8, 12. On a hit it backs off 4 units
     * at a time until outside and returns the shared array [x, y, distance]; with no hit, distance
     * is maxDistance.
     */
    public float[] castRay(float x, float y, Vector2 step, int maxDistance) {
        PhysicsWorld world = getWorld();
        float stepLength = step.len();
        for (int distance = 0; distance < maxDistance; distance = (int) (distance + stepLength)) {
            if (world.containsPoint(x, y)) {
                // step back until outside the solid area
                rayStep.setAngle(step.angle());
                rayStep.scl(-1.0f);
                do {
                    Vector2 back = rayStep;
                    x += back.x;
                    y += back.y;
                    distance = (int) (distance - 4.0f);
                } while (world.containsPoint(x, y));
                float[] result = rayResult;
                result[0] = x;
                result[1] = y;
                result[2] = distance;
                return result;
            }
            x += step.x;
            y += step.y;
        }
        float[] result = rayResult;
        result[0] = x;
        result[1] = y;
        result[2] = maxDistance;
        return result;
    }

    /**
     * True when any ExpirableActor in the world carries this id, whatever its state.
     */
    protected boolean isOnMap(int id) {
        Iterator iterator = getActors().iterator();
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            if (actor instanceof ExpirableActor && ((ExpirableActor) actor).mapObjectId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands out a pooled DustPuff.
     */
    public DustPuff obtainSpark() {
        return (DustPuff) sparkPool.obtain();
    }

    /**
     * Drops 5 to 10 coins, never more than held: with 3 coins and 8 drawn, all 3 fall and 0
     * remain. They cannot be collected and fly 800 to 1200 upward, sideways toward the enemy's
     * horizontal motion.
     */
    protected void dropCoins(SwingEnemy enemy) {
        int num = MathUtils.random(5, 10);
        int current = coins;
        if (num > current) {
            num = current;
        }

        int left = coins = current - num;
        coinCounter.setValue(left);

        for (int i = 0; i < num; i++) {
            Coin coin = (Coin) coinItemPool.obtain();
            coin.setX(hero.getX() + MathUtils.random(-10, 10));
            coin.setY(hero.getY() + MathUtils.random(-10, 10));
            coin.collectable = false;
            coin.ignoreCollision = false;
            addToWorld(coin);

            coin.setVelocityY(MathUtils.random(800, 1200));
            if (enemy.velocity.x < 0.0f) {
                coin.setVelocityX(MathUtils.random(-700, -400));
            } else {
                coin.setVelocityX(MathUtils.random(400, 700));
            }
        }
    }

    public Array getEnemies() {
        return enemies;
    }

    /**
     * A stolen bag item is shown over the enemy; with an empty bag a hero that is not already
     * teflon becomes teflon and the enemy celebrates.
     */
    public void onSwingEnemyHit(SwingEnemy enemy) {
        dropCoins(enemy);

        Item item = inventory.pickRandom();
        if (item != null) {
            enemy.showStolenItem(item.getItemType());
            return;
        }

        if (MathUtils.random(1, 3) < 4 && !hero.isTeflon()) {
            hero.setTeflon();
            enemy.celebrateHit();
        }
    }

    /**
     * Each "quake" event shifts the camera up or down by up to 30, only while playing. The zoom
     * events set the target that onUpdate eases toward.
     */
    @Override
    protected void onTaskEvent(String id) {
        super.onTaskEvent(id);

        if (id.equals("quake")) {
            if (state == 1) {
                float quake = MathUtils.random(-30.0f, 30.0f);
                camera.position.y += quake;
            }
        } else if (id.equals("hero_on_mini")) {
            targetZoom = 0.7f;
            zooming = true;
        } else if (id.equals("hero_on_maxi")) {
            targetZoom = 1.2f;
            zooming = true;
        }
    }

    public Hero getHero() {
        return hero;
    }

    /**
     * Like onSwingEnemyHit, but nothing is stolen.
     */
    public void onTuyulHit(TuyulBoss enemy) {
        dropCoins(enemy);

        if (!hero.isTeflon()) {
            hero.setTeflon();
            enemy.celebrateHit();
        }
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     * Full-screen wait screen with the wait text and the remaining lives. It owns two textures and
     * frees them when removed.
     */
    private class LoadingOverlay extends Group {
        private Texture bgTexture;
        private Texture textTexture;

        public LoadingOverlay() {
            setSize(BaseGame.getWorldWidth(), BaseGame.getWorldHeight());

            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            // For RGBA8888, 255 is opaque black, stretched through a nine-patch with 2-pixel
            // borders.
            pixmap.setColor(255);
            pixmap.fillRectangle(0, 0, 32, 32);
            bgTexture = new Texture(pixmap);
            pixmap.dispose();

            NinePatch patch = new NinePatch(bgTexture, 2, 2, 2, 2);
            Actor background = new Image(patch);
            background.setSize(getWidth(), getHeight());
            addActor(background);

            String fileName = PocongGame.localizer.getLanguage() == 0 ? "please_wait_en.png"
                    : PocongGame.localizer.getLanguage() == 2 ? "please_wait_my.png" : "please_wait.png";
            textTexture = new Texture(Gdx.files.internal(fileName));
            Actor text = new Image(textTexture);
            addActor(text);
            text.setX((getWidth() - text.getWidth()) / 2.0f);
            text.setY((getHeight() - text.getHeight()) / 2.0f - 75.0f);

            // remaining lives
            Image heroHead = PocongGame.createImage("hero_head_icon");
            Group group = new Group();
            group.setTransform(false);
            group.addActor(heroHead);
            // Lives are read when the overlay is built, so it shows the count at that moment.
            Actor label = UiUtils.createLabel("x " + BaseLevel.this.lives, PocongGame.font30, new Color(0xffffffff));
            group.addActor(label);
            label.setX(90.0f);
            group.setWidth(label.getRight());
            addActor(group);
            group.setX((getWidth() - group.getWidth()) / 2.0f);
            group.setY(text.getTop() + 50.0f);
        }

        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);

            // Textures are freed on removal, so a removed overlay must not be added again.
            if (parent == null) {
                bgTexture.dispose();
                textTexture.dispose();
            }
        }
    }

    /**
     * Map object plus its place in map order, from 1, and whether it spawned an Item.
     */
    protected static class ObjectEntry {
        public boolean isItem;
        public MapObject object;
        public int id;

        public ObjectEntry(MapObject object, int id) {
            this.object = object;
            this.id = id;
        }
    }

    /**
     * Read button of a stupidity test: the game pauses behind the test's purchase dialog. Closing
     * it resumes; trying pays the price and takes the test out of the level.
     */
    private static class StupidityTestListener extends ActionListener {
        private final BaseLevel level;

        StupidityTestListener(BaseLevel level) {
            this.level = level;
        }

        @Override
        protected void onAction(int type, Actor source) {
            if (type != 1) {
                return;
            }
            final StupidityTest test = (StupidityTest) source;
            // The dialog goes on stage before the pause, and any answer removes it and resumes
            // play.
            final StupidityTest.PurchaseDialog dialog = new StupidityTest.PurchaseDialog(PocongGame.localizer.getString(29), 1);
            level.addFrontActor(dialog);
            level.pauseGame(false);
            dialog.addListener(new ActionListener() {
                @Override
                protected void onAction(int type, Actor source) {
                    level.removeActor(dialog);
                    level.resumeGame();
                    if (type == 2) {
                        // Trying costs one saved coin and removes this test from the level.
                        PocongGame.saveData.addCoins(-1);
                        level.removeActorLater(test);
                    }
                }
            });
        }
    }
}
