/*
 * Runs a side-scrolling escape level in which a hero and four friends run across randomly
 * generated wall blocks. Holding a touch charges a jump; releasing it makes the hero jump and
 * queues the same jump, at the hero's position, for every friend. onUpdate raises the difficulty
 * at two x thresholds and recycles blocks behind the camera into pools. It also keeps generating
 * blocks ahead until one would start at endX, which becomes the final block. Hits and landing on
 * the ground fail the run, and getting every runner past the camera centre after endX wins it.
 * Dialogs appear through delayed task events, and the world stays paused until the ready overlay
 * is dismissed.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.assets.PocongGame;
import app.core.AnimatedActor;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import app.ui.dialog.BonusTally;
import app.ui.dialog.GameOverDialog;
import app.animation.Animator;
import app.core.BaseGame;
import app.ui.dialog.AnnouncementDialog;
import app.event.ActionListener;
import app.event.GameEvent;

public class LevelScreen2 extends WorldScreen {

    /**
     * Seconds between winning and the success dialog appearing.
     */
    private static final float MESSAGE_VIEW_TIME = 1;

    /**
     * A pooled group showing one 64-pixel piece cut from the "escape_tile" region. Columns 0 and 9
     * hold the left and right ends, columns 1 to 8 hold fill variants, row 0 holds the top pieces
     * and row 1 the pieces below. The images are built once, and reset clears the children so a
     * reused tile can take a different piece.
     */
    private class WallTile extends Group implements Pool.Poolable {
        private int tileSize = 64;
        private TextureRegion tileRegion;
        private Image topLeftCorner;
        private Image topRightCorner;
        private Image leftEdge;
        private Image rightEdge;
        private Image[] topFills;
        private Image[] bottomFills;

        public WallTile() {
            setTransform(false);
            tileRegion = PocongGame.findRegion("escape_tile");
            topLeftCorner = new Image(new TextureRegion(tileRegion, tileSize * 0, tileSize * 0, tileSize, tileSize));
            topRightCorner = new Image(new TextureRegion(tileRegion, tileSize * 9, tileSize * 0, tileSize, tileSize));

            leftEdge = new Image(new TextureRegion(tileRegion, tileSize * 0, tileSize * 1, tileSize, tileSize));
            rightEdge = new Image(new TextureRegion(tileRegion, tileSize * 9, tileSize * 1, tileSize, tileSize));

            // Fill variant i comes from tile column i, stored at index i-1, so the array holds
            // columns 1 to 8.
            topFills = new Image[8];
            for (int i=1;i<=8;i++)
                topFills[i-1] = new Image(new TextureRegion(tileRegion, tileSize * i, tileSize * 0, tileSize, tileSize));

            bottomFills = new Image[8];
            for (int i=1;i<=8;i++)
                bottomFills[i-1] = new Image(new TextureRegion(tileRegion, tileSize * i, tileSize * 1, tileSize, tileSize));

            reset();
        }

        private void addRightEdge() {
            addActor(rightEdge);
        }

        private void addLeftEdge() {
            addActor(leftEdge);
        }

        private void addRandomBottomFill() {
            // Both bounds of MathUtils.random are inclusive, so 0..7 covers all eight fills.
            int index = MathUtils.random(0, 7);
            addActor(bottomFills[index]);
        }

        private void addTopRightCorner() {
            addActor(topRightCorner);
        }

        public void addTopLeftCorner() {
            addActor(topLeftCorner);
        }

        /**
         * libGDX Pool calls this when the tile is freed, so a tile taken back out of the pool
         * starts empty.
         */
        public void reset() {
            clearChildren();
        }

        public void addRandomTopFill() {
            int index = MathUtils.random(0, 7);
            addActor(topFills[index]);
        }
    }

    /**
     * A physics block made of pooled tiles. Its tiles are placed half its size to the left of and
     * below its origin, which the code treats as the block's centre.
     */
    private class WallBlock extends PhysicsActor implements Pool.Poolable {
        private Array tiles = new Array();

        public WallBlock() {}

        /**
         * Width and height must be multiples of 64, so that the last column and row land exactly
         * on cols-1 and rows-1 and get the edge pieces. For example, 320 by 192 gives 5 columns
         * and 3 rows: row 2 is corner, three top fills, corner, and rows 0 and 1 are edge, three
         * fills, edge. The first tile sits at (-160, -96).
         */
        public void build(float width, float height) {
            setSize(width, height);
            float cols = width / 64;
            float rows = height / 64;

            float x = -width / 2;
            float y = -height / 2;

            float y1 = 0;
            while (y1 < rows) {

                float x1 = 0;
                while (x1 < cols) {
                    WallTile tile = (WallTile) tilePool.obtain();

                    if (y1 == rows - 1) {

                        if (x1 == 0) {
                            tile.addTopLeftCorner();
                        }
                        else if (x1 == cols - 1) {
                            tile.addTopRightCorner();
                        }
                        else {
                            tile.addRandomTopFill();
                        }

                    }
                    else {
                        if (x1 == 0) {
                            tile.addLeftEdge();
                        }
                        else if (x1 == cols - 1) {
                            tile.addRightEdge();
                        }
                        else {
                            tile.addRandomBottomFill();
                        }
                    }

                    tiles.add(tile);
                    addActor(tile);

                    tile.setX(x1 * 64 + x);
                    tile.setY(y1 * 64 + y);

                    x1++;
                }

                y1++;
            }
        }

        /**
         * Called when the block is freed to wallPool. Each tile goes back to tilePool, which
         * clears its children, so a rebuilt block never shows stale pieces.
         */
        public void reset() {
            releaseResources();
            for (Object o : tiles) {
                WallTile tile = (WallTile) o;
                tilePool.free(tile);
            }
            tiles.clear();
        }
    }

    /**
     * Gap between blocks in pixels. checkLevelUp widens this range as the hero advances.
     */
    private float minGap = 100;
    private float maxGap = 150;

    /**
     * Change in block height, in tile rows, from one block to the next.
     */
    private int minRowShift = -2;
    private int maxRowShift = 2;

    /**
     * Block length in tiles, drawn inclusively between these bounds.
     */
    private int minWidth = 5;
    private int maxWidth = 10;

    /**
     * Blocks currently in the world. Recycling collects its removals in wallsToRemove first so
     * that walls is not changed while it is being iterated.
     */
    private Array walls = new Array();
    private Array wallsToRemove = new Array();

    /**
     * Both timers start at 0, so the first update both recycles and checks for spawning.
     */
    private float checkTimer;
    private float spawnTimer;

    // View
    private Texture background;

    private ReadyOverlay readyOverlay;
    private GameOverDialog failDialog;
    private BonusTally successDialog;

    // State
    private int state = READY;
    private static final int READY = 1;
    private static final int FAILED = 2;
    private static final int SUCCESS = 3;

    // Model
    private boolean reachedEnd = false;

    private int level = 0;

    // Controls
    private boolean dragging;
    /**
     * Ranges from 0 to 1 and grows by 4 per second while held, so a full charge takes 0.25 s.
     */
    private float dragPower;

    private Runner hero;
    /**
     * Holds the hero as well as the four friends, which is why loops that hand out segments skip
     * the hero.
     */
    private Array friends = new Array();

    /**
     * buildScreen applies this to every runner, hero included. Level 1 then raises the hero alone
     * to 500.
     */
    private float friendSpeed = 400;
    private float cueTimer; // cue animation timer

    /**
     * The first howl comes after 2 seconds; later ones come every 15 to 25 seconds.
     */
    private float wolfTimer = 2;

    private Pool wallPool = new Pool() {
        @Override
        protected Object newObject() {
            return new WallBlock();
        }
    };

    private Pool tilePool = new Pool() {
        @Override
        protected Object newObject() {
            return new WallTile();
        }
    };

    private AnnouncementDialog dialog;
    private boolean spawningWalls = true;
    /**
     * Once a generated block would start at or beyond this x, it becomes the final 640-wide block
     * and generation stops.
     */
    private float endX = 20000; // length of the level
    /**
     * The block whose span covers this x becomes the single checkpoint block with the blockers and
     * the boss.
     */
    private float checkpointX = 16000; // X position where checkpoint gate will be built
    private float level1X = 8000;
    private float level2X = 14000;

    /**
     * Ensures only one checkpoint block is ever made.
     */
    private boolean checkpointSpawned;

    /**
     * The blockers are tall held actors that skip collision response. onCollide only uses them as
     * one-time triggers to switch the hero's slide on and off.
     */
    private PhysicsActor topBlocker = new PhysicsActor();
    private PhysicsActor bottomBlocker;

    /**
     * The hero's x from the previous update. checkLevelUp compares against it so each threshold
     * fires only on the update that crosses it.
     */
    private float lastHeroX;

    private Pool hitEffectPool = new Pool() {
        protected Object newObject() {
            // Each effect is handed the pool it comes from.
            return new HitEffect(hitEffectPool);
        }
    };

    /**
     * Code 1 is a friend being hit. If the hero is already knocked out, the friend is knocked out
     * too, with sound and a hit effect; otherwise the friend is only snapped onto a platform.
     */
    private ActionListener friendListener = new ActionListener() {
        protected void onAction(int code, Actor actor) {
            if (code == 1) { // hit
                if (hero.isKnockedOut()) {
                    PocongGame.soundPlayer.play("hit.ogg");
                    spawnHitEffect(actor.getX() + 10, actor.getY());

                    Runner runner = (Runner) actor;
                    runner.knockOut();
                }
                else {
                    Runner runner = (Runner) actor;
                    runner.snapToPlatform();
                }
            }
        }
    };

    private AnimatedActor bossAnim;

    /**
     * The blockers are 64 by 640. The sleeping boss animation is built here but added to the world
     * only when the checkpoint block is generated.
     */
    public LevelScreen2() {
        topBlocker.setSize(64, 640);
        topBlocker.ignoreCollision = true;
        topBlocker.setHeld(true);

        bottomBlocker = new PhysicsActor();
        bottomBlocker.setSize(64, 640);
        bottomBlocker.ignoreCollision = true;
        bottomBlocker.setHeld(true);


        Animator animator = new Animator("scml/boss1.scml", PocongGame.getAtlas());
        animator.setAnimation("sleep");
        animator.setFrameRate(16);
        bossAnim = new AnimatedActor(animator);
    }

    private void spawnHitEffect(float x, float y) {
        HitEffect effect = (HitEffect) hitEffectPool.obtain();
        effect.setPosition(x, y);
        addToWorld(effect);
    }

    /**
     * camera.position.x is the centre of the view. Runners whose left edge is past it are locked,
     * and the level is won only when that holds for every runner, hero included. One runner left
     * behind keeps this check running on later updates.
     */
    private void updateFriends() {
        float left = camera.position.x;
        boolean allRetired = true;
        for (Object o : friends) {
            Runner runner = (Runner) o;
            if (runner.getLeft() > left) {
                runner.lock();
            }
            else {
                // if not all friends are retired,
                // then we have not won
                // the stage.

                allRetired = false;
            }
        }

        if (allRetired)
            onWin();
    }

    /**
     * The else-if means that if one update crossed both thresholds, only level 1 would apply. For
     * example, lastHeroX 7990 and x 8010 triggers level 1 once; the next update sees lastHeroX
     * 8010 and does nothing.
     */
    private void checkLevelUp() {
        if (hero.getX() > level1X && lastHeroX <= level1X) {
            System.out.println("level up 1");
            minGap = 100;
            maxGap = 200;

            // level 1
            level = 1;

            hero.setRunSpeed(500);
            
            // Each friend gets the hero's new speed together with the hero's x at the moment it
            // changed.
            for (Object o : friends) {
                Runner runner = (Runner) o;
                if (runner != hero)
                    runner.addSlideSegment(hero.getSpeed(), hero.getX());
            }
        }
        else if (hero.getX() > level2X && lastHeroX <= level2X) {
            System.out.println("level up 2");
            minGap = 150;
            maxGap = 300;
            minRowShift = -3;
            maxRowShift = 3;
            // Level 2 lowers only minWidth, so blocks become 3 to 10 tiles long.
            minWidth = 3;

            // level 2
            level = 2;
        }
    }

    /**
     * Removes blocks whose right edge has scrolled past the camera's left edge. Freeing a block to
     * wallPool runs its reset, which returns its tiles to tilePool.
     */
    private void recycleWalls() {
        float left = cameraControl.getLeft();
        for (Object o : walls) {
            WallBlock block = (WallBlock) o;
            if (block.getRight() < left) {
                wallsToRemove.add(block);
            }
        }

        if (wallsToRemove.size > 0) {
            for (Object o : wallsToRemove) {
                WallBlock block = (WallBlock) o;
                removeBodyLater(block);
                wallPool.free(block);
                walls.removeValue(block, true);
            }
            wallsToRemove.clear();
        }
    }

    /**
     * Copies the current bounds and sets the width to 64 less than the final block's right edge.
     * It is only called once lastWall is that final block.
     */
    private void updateCameraBounds() {
        Rectangle bounds = new Rectangle(cameraControl.getBounds());
        bounds.setWidth(lastWall.getRight() - 64);
        cameraControl.setBounds(bounds);
    }

    /**
     * Draws ids 1 to 4 without repeats, so each friend model appears once. Each friend starts 70
     * to 140 units behind the previous runner, beginning from the hero. For example, a hero at x
     * -64 and a draw of 100 puts the first friend at -164.
     */
    private void spawnFriends() {
        Actor lastFriend = hero;

        Array numbers = new Array();
        for (int index=0;index<4;index++)
            numbers.add(index + 1);

        for (int i = 0; i < 4; i++) {

            // choose number 1,2,3,4 (dont dupe the character)
            int id = (Integer) numbers.random();
            numbers.removeValue(id, false);

            // spawn the character
            Runner character = new Runner("friend" + id + ".scml");

            // how far behind the previous character this one starts
            float x = MathUtils.random(70, 140);
            character.setX(lastFriend.getX() - x);
            character.setY(lastFriend.getY());
            addToWorld(character);

            // Add this friend
            friends.add(character);
            character.addListener(friendListener);

            // The next character is placed behind this one
            lastFriend = character;
        }
    }

    private WallBlock lastWall;

    // Creates a new block further ahead of the world
    private void generateWalls(float startX, float width) {

        float generated = 0; // length of blocks and gaps built so far
        float x = 0;
        float gap = 0; // determines the new block's x based on lastWall position and endpoint of last layer
        float layers = 3f; // height of the block, measured in TILES
        float blockWidth = 35.0f; // how many tiles long

        while (generated < width) {

            WallBlock block = (WallBlock) wallPool.obtain();
            boolean checkpointBlock = false;

            // If no walls have been built yet,
            // start at the given position
            if (lastWall == null) {
                x = startX; // startX is an argument
            }
            else {
                // Calculate the gap length
                gap = MathUtils.random(minGap, maxGap);

                // The x value is based on previous
                // position
                x = lastWall.getRight() + gap;

                // Pick the width in tiles
                blockWidth = MathUtils.random(minWidth, maxWidth);

                // Height steers back toward the middle. At 3 rows or fewer the shift can only be 0
                // or upward, and at 6 or more only 0 or downward. For example, prevRows 3 with
                // maxRowShift 2 gives 3 to 5 rows.
                int prevRows = (int) (lastWall.getHeight() / 64);

                int shift;

                // Randomly shift up/down
                if (prevRows <= 3) {
                    shift = MathUtils.random(0, maxRowShift);
                }
                else if (prevRows >= 6) {
                    shift = MathUtils.random(minRowShift, 0);
                }
                else {
                    shift = MathUtils.random(minRowShift, maxRowShift);
                }

                layers = prevRows + shift;

            }

            // Last block at the end of the level
            if (x >= endX) {

                // The final block is 10 tiles long, keeps this pass's row count, and ends
                // generation for good.
                spawningWalls = false;
                block.build(640, layers * 64);

                // Adding half the width puts the block's left edge at x. The y places its bottom 4
                // units below 0.
                block.setX(x + block.getWidth() / 2);
                block.setY((block.getHeight() / 2) - 4);
                addBody(block, true);

                walls.add(block);
                lastWall = block;

                // The camera seems to need a bounds
                // to eliminate the camera from scrolling
                // past the right edge of the level
                updateCameraBounds();
                return; // We've made our last block. Return.
            }

            // The right edge this block would have at its chosen width.
            float width1 = blockWidth * 64 + x; // ending X of this block
            if (lastWall != null && !checkpointSpawned) {
                float left = lastWall.getRight();
                float right = width1;

                // If we've generated
                // a block that intersects
                // the checkpoint, give this
                // block a fixed width
                if (left < checkpointX && right >= checkpointX) {
                    blockWidth = 30; // checkpoint block width
                    checkpointSpawned = true;
                    checkpointBlock = true;
                }
            }

            // build the block
            block.build(blockWidth * 64, layers *  64);

            // Align the block to 0,0
            block.setX(x + block.getWidth() / 2);
            block.setY((block.getHeight() / 2) - 4);
            addBody(block, true);
            walls.add(block);

            // Add a checkpoint to the track
            if (checkpointBlock) {

                // The top blocker stands on the block's left end with its bottom on the block top.
                // The bottom blocker sits 300 units in from the right end, and the boss is placed
                // 400 units left of the bottom blocker, resting on the block top.
                topBlocker.setX(block.getLeft());
                topBlocker.setY(block.getTop() + topBlocker.getHeight()/2);
                addToWorld(topBlocker);

                // Build the bottom blocker
                bottomBlocker.setX(block.getRight() - 300);
                bottomBlocker.setY(block.getTop() + bottomBlocker.getHeight()/2);
                addToWorld(bottomBlocker);
                addMainActor(bossAnim);
                bossAnim.setX(bottomBlocker.getX() - 400);
                bossAnim.setY(topBlocker.getBottom() - 0);

            }

            // Store so we know the alignment
            // of the next layer
            lastWall = block;

            // The gap counted here is the one in front of this block, which is 0 for the very
            // first block.
            generated += block.getWidth() + gap;
        }
    }

    /**
     * Runs only once, from READY. The fail dialog follows one second later through onTaskEvent.
     */
    private void onFail() {
        if (state != READY) {
            return;
        }

        state = FAILED;

        hero.hideCharge(); // stop dragging
        cameraControl.setTarget(null); // stop the camera

        scheduleDelayedEvent("show_fail_dialog", 1.0f);
    }

    private void launchFriends() {

        // hero.jump turns the charge into a power value. Every friend is queued the same power at
        // the hero's current x and y.
        float power = hero.jump(dragPower);

        for (Object o : friends) {
            Runner runner = (Runner) o;
            if (runner != hero)
                runner.addJumpSegment(power, hero.getX(), hero.getY());
        }

    }

    private void closeDialog() {
        removeActor(dialog);
        dialog = null;
        
        // Code 2 is sent once the announcement closes.
        notifyListener(2);
    }

    private void playEnergySound() {
        PocongGame.soundPlayer.playMusic("energy.ogg");
    }

    private void playSleepSounds() {
        PocongGame.soundPlayer.playMusic("sleeping.ogg");
        PocongGame.soundPlayer.playMusic("snoring.ogg");
    }

    /**
     * Both paths end in notifyListener(2): directly when there is no message, or through
     * closeDialog when there is one.
     */
    private void showPendingDialog() {
        String message = PocongGame.gameProgress.getString(1008); // message number
        if (message != null) {
            showDialog(message);
            PocongGame.saveData.clearFlag(1008);
        }
        else {
            notifyListener(2);
        }
    }

    private void showDialog(String message) {
        addFrontActor(dialog = new AnnouncementDialog(BaseGame.getWorldWidth(), BaseGame.getWorldHeight(), message));
        dialog.addListener(new ActionListener() {
            protected void onAction(int code, Actor actor) {
                closeDialog();
            }
        });
    }

    private void stopEnergySound() {
        PocongGame.soundPlayer.stopMusic("energy.ogg");
    }

    private void stopSleepSounds() {
        PocongGame.soundPlayer.stopMusic("sleeping.ogg");
        PocongGame.soundPlayer.stopMusic("snoring.ogg");
    }

    /**
     * Guarded by READY like onFail, so a win after a failure, or a second win, is ignored. It also
     * records the success by resetting failures and setting flag 1008.
     */
    private void onWin() {
        if (state != READY)
            return;

        state = SUCCESS;
        cameraControl.setTarget(null); // stop camera from following
        scheduleDelayedEvent("show_success_dialog", MESSAGE_VIEW_TIME); // display, pause

        pauseWorld();

        PocongGame.saveData.resetFailures();

        PocongGame.logEvent("THE_END");
        PocongGame.saveData.setFlag(1008);
    }

    /**
     * Charging, level changes, the end check and ambient timers only run while READY. Recycling
     * and block spawning keep running after the run ends.
     */
    protected void onUpdate(float delta) {
        super.onUpdate(delta);

        if (state == READY) {
            if (dragging) {
                // For example, holding for 0.1 s adds 0.4, and the value is capped at 1.
                dragPower = dragPower + delta * 4;
                if (dragPower > 1)
                    dragPower = 1;

                hero.showCharge(dragPower);
            }

            checkLevelUp();
            lastHeroX = hero.getX();

            // Once past endX, the camera stops following and updateFriends runs on every update
            // until all runners are through.
            if (hero.getX() > endX) {
                reachedEnd = true;
                cameraControl.setTarget(null);
                updateFriends();
            }

            // arrow cue
            cueTimer = cueTimer - delta;
            if (cueTimer < 0) {
                cueTimer = 1;
            }

            // wolf howling
            wolfTimer = wolfTimer - delta;
            if (wolfTimer < 0) {
                wolfTimer = MathUtils.random(15, 25);
                PocongGame.soundPlayer.play("wolf.ogg");
            }

        }

        checkTimer = checkTimer - delta;
        if (checkTimer < 0) {
            recycleWalls();
            checkTimer = 1; // check for recycleable walls every 1 second.
        }

        // Every 0.3 s, if the last block's right edge is less than 500 units ahead of the camera
        // centre, 2000 more units of blocks are generated.
        if (spawningWalls) {
            spawnTimer = spawnTimer - delta;
            if (spawnTimer < 0) {
                spawnTimer = 0.3f;

                // check if we've run out of walls yet
                if (lastWall.getRight() - camera.position.x < 500) {
                    generateWalls(lastWall.getRight(), 2000);

                    // account for new friend actors
                    for (Object o : friends) {
                        PhysicsActor friend = (PhysicsActor) o;
                        addToWorld(friend);
                    }
                }
            }
        }
    }

    /**
     * The background texture was created by this screen in buildScreen, so it is disposed here.
     */
    public void dispose() {
        super.dispose();

        stopEnergySound();
        stopSleepSounds();
        PocongGame.soundPlayer.stopMusic("finish.ogg");
        background.dispose();
    }

    /**
     * Both argument orders are checked. Each blocker is removed on first contact, so slowing and
     * restoring the hero each happen once.
     */
    public void onCollide(PhysicsActor a, PhysicsActor b, float delta) {
        // if we're colliding with the top blocker,
        // the hero slows down past the sleeping boss

        if (a == hero && b == topBlocker) {
            removeActorLater(b);
            hero.setSlide(true); // slow down past the sleeping boss
        }
        else if (b == hero && a == topBlocker) {
            removeActorLater(a);
            hero.setSlide(true); // slow down past the sleeping boss
        }

        // past the bottom blocker, the hero runs at full speed
        // again.
        if (a == hero && b == bottomBlocker) {
            removeActorLater(b);
            hero.setSlide(false); // back to full speed
        }
        else if (b == hero && a == bottomBlocker) {
            removeActorLater(a);
            hero.setSlide(false); // back to full speed
        }
    }

    /**
     * Order matters: walls exist before the hero is placed, and friends are spawned relative to
     * the hero. The first block runs from -800 for 35 tiles to 1440 and its top is at 188, so the
     * hero at -64 starts 4 units above it.
     */
    protected void buildScreen() {
        background = new Texture(Gdx.files.internal("bgs/level_bg.jpg"));
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(background), true, false, 10);

        // Sets the camera so that it knows the
        // maximum extents the camera can be.
        cameraControl.setBounds(new Rectangle(0, 0, 600, 100000));

        // Generate first set of walls
        cameraControl.setZoom(1.3f);
        generateWalls(-800, 2000);

        // Spawn the hero
        hero = new Runner("hero.scml");
        hero.setPosition(-64, hero.getHeight() / 2 + 192);
        addToWorld(hero);

        hero.addListener(new ActionListener() {
            protected void onAction(int code, Actor actor) {
                // Hero codes: 1 is hit and fails the run, 2 is touching the ground and fails
                // unless the end was reached, 3 is sleep and 4 is wake. Sleep and wake pass the
                // hero's new speed to the friends and change the camera offset and music.
                if (code == 1) { // hit
                    hero.knockOut();
                    PocongGame.soundPlayer.play("hit.ogg");
                    spawnHitEffect(actor.getX() + 10, actor.getY());
                    onFail();
                }
                else if (code == 2) { // ground
                    if (!reachedEnd)
                        onFail();
                }
                else if (code == 3) { // sleep

                    for (Object o : friends) {
                        Runner runner = (Runner) o;
                        if (runner != hero)
                            runner.addSlideSegment(hero.getSpeed(), hero.getX());
                    }

                    cameraControl.follow(hero, 350, 0);
                    stopEnergySound();
                    playSleepSounds();
                }
                else if (code == 4) { // wake

                    for (Object o : friends) {
                        Runner runner = (Runner) o;
                        if (runner != hero)
                            runner.addSlideSegment(hero.getSpeed(), hero.getX());
                    }

                    cameraControl.follow(hero, 100, 0);
                    stopSleepSounds();
                    playEnergySound();
                }
            }
        });

        friends.add(hero);

        // Make camera follow it around
        cameraControl.follow(hero, 100, 0);

        spawnFriends();

        // An invisible actor covering the whole stage catches touches. Touching down starts the
        // charge, and lifting launches the jump, but only while READY.
        Actor dragger = new Actor();
        dragger.setSize(getStageWidth(), getStageHeight());
        addFrontActor(dragger);
        dragger.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (state == READY) {
                    dragging = true;
                    dragPower = 0;
                    hero.showCharge(dragPower);
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (state == READY && dragging) {
                    dragging = false;
                    hero.hideCharge();

                    launchFriends();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        failDialog = new GameOverDialog(getStageWidth(), getStageHeight());
        failDialog.addListener(new ActionListener() {
            protected void onAction(int code, Actor actor) {
                // Dialog code 7 is passed up as 1, and code 2 as 3.
                if (code == 7) {
                    notifyListener(1);
                }
                else if (code == 2) {
                    notifyListener(3);
                }
            }
        });

        successDialog = new BonusTally(-1, getStageWidth(), getStageHeight());
        successDialog.addListener(new ActionListener() {
            protected void onAction(int code, Actor actor) {
                if (code == 1) {
                    PocongGame.soundPlayer.stopMusic("finish.ogg");
                    showPendingDialog();
                }
            }
        });

        for (Object o : friends) {
            Runner character = (Runner) o;
            character.setRunSpeed(friendSpeed);
        }

         // Moves the camera to the left edge of the level
        cameraControl.setPosition(0, camera.position.y);

        // pause the world
        pauseWorld();
        addFrontActor(readyOverlay = new ReadyOverlay(getStageWidth(), getStageHeight()));
        readyOverlay.addListener(new ActionListener() {
            protected void onAction(int code, Actor actor) {
                removeActor(readyOverlay);
                resumeWorld();

                playEnergySound();
            }
        });
    }

    public boolean keyDown(int keycode) {
        // The R key sends code 1 with value 0 to the listener.
        if (keycode == Input.Keys.R) {
            notifyListenerWith(1, 0);
        }

        return super.keyDown(keycode);
    }

    /**
     * These names match the strings passed to scheduleDelayedEvent in onFail and onWin.
     */
    protected void onTaskEvent(String name) {
        if (name.equals("show_fail_dialog")) {
            addFrontActor(failDialog);
            failDialog.setPicture(null);
            pauseWorld();

            PocongGame.soundPlayer.play("gameover.ogg");
            stopSleepSounds();
            stopEnergySound();
        }
        else if (name.equals("show_success_dialog")) {
            addFrontActor(successDialog);
            successDialog.showResumeButton();

            PocongGame.soundPlayer.playMusic("finish.ogg");
            stopEnergySound();
        }
    }

    /**
     * A 60% black mask with a title image centred near the top and a play button 80 units from the
     * bottom. The button fires GameEvent(0) on the overlay itself, which reaches the listener
     * added in buildScreen.
     */
    private static class ReadyOverlay extends Group {
        public ReadyOverlay(float width, float height) {
            setSize(width, height);

            NinePatch np = new NinePatch(PocongGame.findRegion("black"), 2,2,2,2);
            Actor mask = new Image(np);
            mask.setSize(getWidth(), getHeight());
            addActor(mask);
            mask.getColor().a = 0.6f;

            Actor dragText = PocongGame.createImage("out/ready_escape");
            addActor(dragText);
            dragText.setX((getWidth() - dragText.getWidth()) / 2);
            dragText.setY(getHeight() - dragText.getHeight() - 40);

            Actor play = PocongGame.createImageButton("out/ready_btn");
            addActor(play);
            play.setX((getWidth() - play.getWidth()) / 2);
            play.setY(80);

            play.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new GameEvent(0));
                }
            });
        }
    }

}
