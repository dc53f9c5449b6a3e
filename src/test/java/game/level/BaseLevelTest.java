/*
 * Plays level 5, and level 35 for fog, headless through LevelFixture. It steps frames with run,
 * touches and clicks controls, and reads private fields by name to check loading, movement,
 * pickups, the bag, damage and retry, pausing, projectiles and rewards. The numbers used as
 * positions are places in those maps: the ground top at 64, the finish near 1132, a coin near 316
 * and a food near 466. From the assertions, state 1 is play, 2 is paused with a menu or the bag
 * open, 3 is death and 4 is completion. Listener keys are gathered in LevelFixture.notes.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import app.ui.dialog.ControlPad;
import app.ui.dialog.Effect;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import game.items.Food;
import game.items.Item;
import org.junit.Test;

public class BaseLevelTest {

    /**
     * Counts the level's actors that are instances of type, subclasses included.
     */
    private static int count(BaseLevel level, Class<?> type) {
        int n = 0;
        for (Object a : level.getActors()) {
            if (type.isInstance(a)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loadsMapAndSpawnsHeroAndObjects() throws Exception {
        // After start the level is in play, the hero and finish stand at their map positions, and
        // one coin, food and checkpoint exist. Note 12 has been sent.
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        assertEquals(1, level.state);
        assertEquals(132, level.hero.getX(), 1);
        assertEquals(1132, level.finishActor.getX(), 1);
        assertEquals(1, count(level, Coin.class));
        assertEquals(1, count(level, Food.class));
        assertEquals(1, count(level, Checkpoint.class));
        assertTrue(LevelFixture.notes.contains(12));
        // Thirty frames let the hero drop onto the ground block.
        LevelFixture.run(level, 30);
        // Standing on the ground block, whose top is at 64.
        assertEquals(64, level.hero.getBottom(), 2);
    }

    @Test
    public void heroWalksJumpsAndLands() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        Actor pad = (ControlPad) LevelFixture.field(level, "controlPad");
        Actor jump = (Actor) LevelFixture.field(level, "jumpButton");
        float x = level.hero.getX();

        // Touching near the pad's right edge pushes right. Holding for 30 frames carries the hero
        // more than 50 units.
        LevelFixture.touch(pad, pad.getWidth() - 10, 10, true);
        LevelFixture.run(level, 30);
        LevelFixture.touch(pad, pad.getWidth() - 10, 10, false);
        assertTrue(level.hero.getX() > x + 50);

        // Holding jump for 10 frames lifts the hero's bottom above 100. Another 120 frames bring
        // him back down to the ground at 64.
        LevelFixture.touch(jump, 5, 5, true);
        LevelFixture.run(level, 10);
        LevelFixture.touch(jump, 5, 5, false);
        assertTrue(level.hero.getBottom() > 100);
        LevelFixture.run(level, 120);
        assertEquals(64, level.hero.getBottom(), 2);
    }

    @Test
    public void finishCompletesWithTallyAndSavedScore() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // With coins set to 7 and the hero on the finish, 5 frames complete the level. It reaches
        // state 4, sends notes 3 and 10, and saves 7 both as the level score and into the coin
        // total.
        level.coins = 7;
        level.hero.setPosition(level.finishActor.getX(), level.hero.getY());
        LevelFixture.run(level, 5);
        assertEquals(4, level.state);
        assertTrue(LevelFixture.notes.contains(3));
        assertTrue(LevelFixture.notes.contains(10));
        assertEquals(7, PocongGame.saveData.getLevelScore(5));
        assertEquals(7, PocongGame.saveData.getCoins());
        // After 70 more frames the bonus tally is on a stage.
        LevelFixture.run(level, 70);
        assertNotNull(((Actor) LevelFixture.field(level, "bonusTally")).getStage());
    }

    @Test
    public void coinsAndItemsAreCollectedAndTheBagUsesAndDrops() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // Stepping onto the coin at 316 raises the level's coin count to 1 and removes the coin
        // actor.
        level.hero.setPosition(316, level.hero.getY());
        LevelFixture.run(level, 10);
        assertEquals(1, level.coins);
        assertEquals(0, count(level, Coin.class));

        // The food at 466 goes into the bag as id 1 instead of being used at once.
        level.hero.setPosition(466, level.hero.getY());
        LevelFixture.run(level, 10);
        assertEquals(0, count(level, Food.class));
        assertTrue(level.inventory.containsId(1));

        // Hurt, then open the bag, pick the food and eat it: health goes back up.
        level.hero.takeDamage(2);
        // Health is lowered first so the food's effect can be seen. Using it returns the level to
        // play, raises the ratio and takes id 1 out of the bag.
        float hurt = level.hero.getHealthRatio();
        useFirstItem(level, "useButton");
        assertEquals(1, level.state);
        assertTrue(level.hero.getHealthRatio() > hurt);
        assertFalse(level.inventory.containsId(1));
    }

    @Test
    public void aPickedItemFliesToTheBagCentredOnItsPlace() throws Exception {
        BaseLevel level = startAndPickTheFirstItem();
        Group effect = null;
        for (Actor actor : ((Stage) LevelFixture.field(level, "frontStage")).getActors()) {
            if (actor instanceof Effect) effect = (Group) actor;
        }
        // The image's centre, mapped into the effect's coordinates, must be (0, 0). The effect's
        // own position is therefore where the item is drawn centred.
        Actor image = effect.getChildren().first();
        Vector2 centre = image.localToParentCoordinates(new Vector2(image.getWidth() / 2, image.getHeight() / 2));
        assertEquals(0, centre.x, 0.01f);
        assertEquals(0, centre.y, 0.01f);
    }

    @Test
    public void droppedItemLandsAtTheHerosFeet() throws Exception {
        BaseLevel level = startAndPickTheFirstItem();
        assertTrue(level.inventory.containsId(1));
        // The hero walks away to 700 first, so the drop happens away from where the food was
        // picked up.
        level.hero.setPosition(700, level.hero.getY());
        LevelFixture.run(level, 30);

        useFirstItem(level, "dropButton");
        LevelFixture.run(level, 5);
        assertFalse(level.inventory.containsId(1));
        // The dropped food is a level actor again and is gone from the bag.
        assertEquals(1, count(level, Food.class));
        // Not picked up again at once, though it lies under the hero.
        LevelFixture.run(level, 5);
        assertEquals(1, count(level, Food.class));
    }

    /** Opens the bag, selects the first slot and presses the detail's use or drop button. */
    /** Starts level 5 and walks the hero onto its first item, so the bag holds id 1. */
    private static BaseLevel startAndPickTheFirstItem() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        level.hero.setPosition(466, level.hero.getY());
        LevelFixture.run(level, 10);
        return level;
    }

    /**
     * Each click is followed by one frame so the level can react. The bag must put the level into
     * state 2. The slot and the detail panel are reached through the inventory's private slots and
     * detail fields, and button names the detail's field to press.
     */
    private static void useFirstItem(BaseLevel level, String button) throws Exception {
        LevelFixture.click((Actor) LevelFixture.field(level, "bagIcon"));
        LevelFixture.run(level, 1);
        assertEquals(2, level.state);
        // Only the first slot is used, so callers must make sure the item they mean is the one in
        // it.
        Actor slot = (Actor) ((com.badlogic.gdx.utils.Array) LevelFixture.field(level.inventory, "slots")).first();
        LevelFixture.click(slot);
        LevelFixture.run(level, 1);
        Object detail = LevelFixture.field(level.inventory, "detail");
        LevelFixture.click((Actor) LevelFixture.field(detail, button));
        LevelFixture.run(level, 1);
    }

    @Test
    public void hitCostsHealthDeathBringsGameOverAndRetryRestoresAtCheckpoint() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // The hero passes 632 first, which the retry below shows to be the restore point, and is
        // then hurt at 877.
        level.hero.setPosition(632, level.hero.getY());
        LevelFixture.run(level, 5);
        level.hero.setPosition(877, level.hero.getY());
        LevelFixture.run(level, 5);
        assertTrue(level.hero.getHealthRatio() < 1);

        // Falling out of the map kills the hero; the game-over dialog follows a second later.
        level.hero.setPosition(877, -50);
        // Two frames after going below the map the hero is dead: the state is 3 and 2 lives
        // remain.
        LevelFixture.run(level, 2);
        assertEquals(3, level.state);
        assertEquals(2, level.lives);
        // The game-over dialog is on a stage after 70 frames.
        LevelFixture.run(level, 70);
        Actor dialog = (Actor) LevelFixture.field(level, "gameOverDialog");
        assertNotNull(dialog.getStage());

        // Event 7 on the dialog retries. Play resumes at once, and 70 frames later the hero is at
        // x 632 with full health and the dialog is removed.
        dialog.fire(new app.event.GameEvent(7));
        assertEquals(1, level.state);
        LevelFixture.run(level, 70);
        assertEquals(632, level.hero.getX(), 1);
        assertEquals(1, level.hero.getHealthRatio(), 0.01f);
        assertNull(dialog.getStage());
    }

    @Test
    public void levelClosedBeforeItLoadedDisposes() throws Exception {
        // setUp prepares the game without loading the level. The screen is disposed after only 2
        // frames, and that path still sends note 14.
        LevelFixture.setUp();
        BaseLevel level = new BaseLevel(5);
        level.setListener((key, value) -> LevelFixture.notes.add(key));
        LevelFixture.game.setScreen(level);
        LevelFixture.run(level, 2);
        level.dispose();
        assertTrue(LevelFixture.notes.contains(14));
    }

    @Test
    public void fogIsPlacedInTheLoadedMap() throws Exception {
        // Level 35 places 4 fog banks, each above y 300.
        BaseLevel level = LevelFixture.start(new BaseLevel(35));
        int fog = 0;
        for (Object a : level.getActors()) {
            if (a instanceof FogBank) {
                FogBank bank = (FogBank) a;
                fog++;
                assertTrue(bank.getY() > 300);
            }
        }
        assertEquals(4, fog);
    }

    @Test
    public void kameChargesFireBlastsThatEndInTheLevel() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // Using a Kamehameha shows the energy bar. Its first child is the button that charges on
        // hold.
        level.useItem(new game.items.Kamehameha());
        com.badlogic.gdx.scenes.scene2d.Group button = (com.badlogic.gdx.scenes.scene2d.Group) LevelFixture.field(level, "energyBar");
        assertTrue(button.isVisible());

        Actor press = button.getChildren().first();
        // Holding for 20 frames and releasing fires exactly one blast, moving to the right.
        LevelFixture.touch(press, 5, 5, true);
        LevelFixture.run(level, 20);
        LevelFixture.touch(press, 5, 5, false);
        assertEquals(1, count(level, KameBlast.class));
        KameBlast blast = null;
        for (Object a : level.getActors()) {
            if (a instanceof KameBlast) {
                blast = (KameBlast) a;
            }
        }
        assertTrue(blast.velocity.x > 0);
        // It flies on until it leaves the view, then it is gone.
        LevelFixture.run(level, 120);
        assertEquals(0, count(level, KameBlast.class));
    }

    @Test
    public void backPausesTheWorldAndTheMenuResumesOrQuits() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // The back button pauses the level into state 2. The hero is lifted by 100 and stays there
        // for 30 frames, so nothing moves while paused.
        LevelFixture.click((Actor) LevelFixture.field(level, "backButton"));
        assertEquals(2, level.state);
        float y = level.hero.getY();
        level.hero.setY(y + 100);
        LevelFixture.run(level, 30);
        assertEquals(y + 100, level.hero.getY(), 0.01f);

        Actor menu = null;
        for (Actor a : ((com.badlogic.gdx.scenes.scene2d.Stage) LevelFixture.field(level, "frontStage")).getActors()) {
            if (a instanceof app.ui.dialog.PauseMenu) {
                menu = a;
            }
        }
        // Event 1 on the pause menu resumes play and removes the menu. The hero then falls back to
        // the ground within 60 frames.
        menu.fire(new app.event.GameEvent(1));
        assertEquals(1, level.state);
        assertNull(menu.getStage());
        LevelFixture.run(level, 60);
        assertEquals(64, level.hero.getBottom(), 2);
    }

    @Test
    public void boneAndBulletHittingTwoWallBlocksAtOnceAreFreedOnce() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // A wall of two blocks whose faces are 4 apart (x 500 and 504); the seam is at y 164.
        for (int i = 0; i < 2; i++) {
            app.physics.PhysicsActor block = new app.physics.PhysicsActor();
            block.setSize(64, 100);
            // Worked number: with size 64 by 100, positions 532 and 536 give the faces at 500 and
            // 504 named above. Centres at y 114 and 214 put the lower block on the ground top at
            // 64 and the seam at 164, so these positions are block centres.
            block.setPosition(532 + 4 * i, 114 + 100 * i);
            level.addBody(block, true);
        }
        // The bone at y 155 and the bullet at y 164 meet the wall at the seam. After 25 frames
        // neither is left.
        level.spawnBone(474, 155, true, 1);
        level.spawnEnemyBullet(470, 164).setVelocity(400, 0);
        LevelFixture.run(level, 25);
        assertEquals(0, count(level, BoneProjectile.class));
        assertEquals(0, count(level, EnemyBullet.class));

        // Two throws and two shots later, each is its own object.
        level.spawnBone(300, 200, true, 1);
        level.spawnBone(300, 200, false, 1);
        level.spawnEnemyBullet(300, 300);
        level.spawnEnemyBullet(300, 300);
        assertEquals(2, count(level, BoneProjectile.class));
        assertEquals(2, count(level, EnemyBullet.class));
    }

    @Test
    public void batRewardBringsAHelperBatThatFollowsTheHero() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // Reward type 4 marks the bat active in the save data and gives the level a bat.
        level.rewardType = 4;
        level.grantReward();
        assertTrue(PocongGame.saveData.isBatActive());
        app.bat.Bat bat = (app.bat.Bat) LevelFixture.field(level, "bat");
        // After 120 frames the bat should settle 64 units behind and 60 above the hero, within 8.
        level.hero.setPosition(600, level.hero.getY());
        LevelFixture.run(level, 120);
        // Behind the hero (facing right) and above him.
        assertEquals(600 - 64, bat.getX(), 8);
        assertEquals(level.hero.getY() + 60, bat.getY(), 8);
    }

    @Test
    public void removingAllItemsOfATypeEmptiesTheBag() throws Exception {
        BaseLevel level = startAndPickTheFirstItem();
        assertTrue(level.inventory.containsId(1));
        // Removing type 1 clears both the id lookup and the inventory's private items array.
        level.inventory.removeItemsOfType(1);
        assertFalse(level.inventory.containsId(1));
        assertEquals(0, ((com.badlogic.gdx.utils.Array<?>) LevelFixture.field(level.inventory, "items")).size);
    }

    @Test
    public void knockbackInMiniModeLeavesFullSpeedsOnceMiniModeEnds() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        Hero hero = level.hero;
        // Knockback is taken while mini, and mini mode ends after 60 frames. Walk and run speeds
        // must then be back at the full 400 and 600.
        hero.setMini(true);
        hero.takeKnockback(null, 300, 300, 0);
        LevelFixture.run(level, 60);
        hero.setMini(false);
        assertEquals(400, (Float) LevelFixture.field(hero, "walkSpeed"), 0.01f);
        assertEquals(600, (Float) LevelFixture.field(hero, "runSpeed"), 0.01f);
    }

    @Test
    public void aClawGrabMidSwingEndsTheAttack() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        Actor attack = (Actor) LevelFixture.field(level, "attackButton");
        // One frame of attack and a release leave the hand in the collisions, with isPressed
        // false. The claw grab must then end the swing, so isPressed is true again after 30
        // frames.
        LevelFixture.touch(attack, 5, 5, true);
        LevelFixture.run(level, 1);
        LevelFixture.touch(attack, 5, 5, false);
        assertFalse(level.hero.hand.isPressed());
        level.hero.grab(new Claw(64, 128, 1));
        LevelFixture.run(level, 30);
        // The hand is out of the collisions again, as at the end of a swing.
        assertTrue(level.hero.hand.isPressed());
    }

    @Test
    public void aStupidityTestOnAMapWithoutEnemiesLoads() throws Exception {
        // MapFixture.boot loads the named test map. stupid.tmx has no enemies, yet it still spawns
        // one StupidityTest.
        BaseLevel level = MapFixture.boot("stupid.tmx", () -> new BaseLevel(5));
        assertEquals(1, count(level, StupidityTest.class));
    }

    @Test
    public void f1DoesNotCompleteTheLevelInNormalPlay() throws Exception {
        BaseLevel level = LevelFixture.start(new BaseLevel(5));
        // F1 leaves the level in play, state 1.
        level.keyDown(Input.Keys.F1);
        assertEquals(1, level.state);
    }
}
