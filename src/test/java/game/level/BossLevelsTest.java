/*
 * Boots boss and special levels on test maps through MapFixture and plays them just far enough to
 * check their outcome. It covers beating a boss, reading a sign, entering the saved code and
 * buying a ticket, each of which changes a gate's isOpen report. It also checks that boss hazards
 * and the chase camera react to the hero. The small subclasses at the end expose the front stage's
 * top actor, where a newly shown dialog sits, and the camera bounds.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.LaserBeam;
import app.boss.Spotlight;
import app.boss.Whip;
import app.event.GameEvent;
import app.ui.dialog.ConversationDialog;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import com.badlogic.gdx.scenes.scene2d.Group;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class BossLevelsTest {

    @Test
    public void beatingTheFirstBossOpensTheExit() throws Exception {
        // The right gate reports open before the fight.
        BossLevel3 level = MapFixture.boot("boss1.tmx", () -> new BossLevel3(1001));
        assertTrue(level.rightGate.isOpen());
        // The hero walks up; the boss wakes and the duel bar shows.
        level.getHero().setX(level.boss.getX() - 250);
        // MapFixture.run takes a span of time rather than a frame count, as its fractional
        // arguments elsewhere show.
        MapFixture.run(level, 1);

        // Knockback hits of 10 are repeated, and the loop ends only once isDead is true.
        while (!level.boss.isDead()) {
            level.boss.onKnockbackHit(level.getHero(), 10);
        }
        MapFixture.run(level, 1);

        // One more run after the boss dies: the gate reports not open, and its height is below its
        // open height.
        assertFalse(level.rightGate.isOpen());
        assertTrue(level.rightGate.getHeight() < level.rightGate.getOpenHeight());
    }

    @Test
    public void theJumpingBossFallsAndTheExitOpens() throws Exception {
        BreakBlockStage level = MapFixture.boot("boss5.tmx", () -> new BreakBlockStage(1005));
        // boss5.tmx gives this stage a JumpingBoss, and the same fight leads to the same gate
        // result.
        assertTrue(level.boss instanceof app.boss.JumpingBoss);
        level.getHero().setX(level.boss.getX() - 250);
        MapFixture.run(level, 1);

        while (!level.boss.isDead()) {
            level.boss.onKnockbackHit(level.getHero(), 10);
        }
        MapFixture.run(level, 1);
        assertFalse(level.rightGate.isOpen());
    }

    @Test
    public void jailBossSummonsMiniPocongsAndItsDefeatSendsTheBonusNotice() throws Exception {
        JailLevel level = MapFixture.boot("boss7.tmx", () -> new JailLevel(1007));
        final List<Integer> notes = new ArrayList<Integer>();
        level.setListener((key, value) -> notes.add(key));
        level.getHero().setX(level.boss.getX() - 70);
        // The level is rendered in steps of 0.02, at most 600 times, until a mini ghost exists.
        // The assertion below fails if none appears by then.
        for (int i = 0; i < 600 && level.countMiniGhosts() == 0; i++) {
            level.render(0.02f);
        }
        assertTrue(level.countMiniGhosts() > 0);

        while (!level.boss.isDead()) {
            level.boss.onKnockbackHit(level.getHero(), 10);
        }
        // The boss's death sends key 10001 to the listener.
        assertTrue(notes.contains(10001));
    }

    /** Played as the game starts it, in the single-map mode, on spotlight.tmx. */
    @Test
    public void spotlightAndWhipGoAfterTheHero() throws Exception {
        // Ads mode and its map name are changed for this test only. The finally block restores
        // both so later tests load their maps as usual.
        GameConfig.adsEnabled = true;
        // Ads mode loads "tiled/" + the name, which climbs to the test map.
        GameConfig.adsMapName = "../testmaps/spotlight.tmx";
        try {
            JailLevel level = MapFixture.boot("spotlight.tmx", () -> new JailLevel(5000));
            Hero hero = level.getHero();
            // A shield for 1000 keeps the hero alive while he stands in the light and near the
            // lash.
            hero.setShield(true, 1000);
            Spotlight light = MapFixture.find(level, Spotlight.class);
            LaserBeam laser = MapFixture.find(level, LaserBeam.class);
            hero.setPosition(light.getX(), light.getY());
            // Standing at the spotlight's position for 0.1 switches the laser beam on.
            MapFixture.run(level, 0.1f);
            assertTrue(laser.isBeamActive());

            Whip whip = MapFixture.find(level, Whip.class);
            float folded = whip.getWidth();
            hero.setPosition(MapFixture.find(level, Whip.Lash.class).getX(), 128);
            MapFixture.run(level, 1.8f);
            // Standing at the lash's x on y 128 for 1.8 makes the whip more than 100 wider than it
            // was folded.
            assertTrue(whip.getWidth() > folded + 100);
        } finally {
            GameConfig.adsEnabled = false;
            GameConfig.adsMapName = "";
        }
    }

    @Test
    public void readingTheThirdBossSignOpensTheExit() throws Exception {
        Signs level = MapFixture.boot("boss3.tmx", () -> new Signs());
        // Event 1 on the panel shows a dialog as the front stage's top actor, and event 1 on that
        // dialog closes it. After a run the level is in play and the gate reports not open.
        MapFixture.find(level, AnnouncementPanel.class).fire(new GameEvent(1));
        level.dialog().fire(new GameEvent(1));
        MapFixture.run(level, 1);

        assertEquals(1, level.state);
        assertFalse(level.rightGate.isOpen());
    }

    @Test
    public void grandpaNirmalaAnswersThePickedQuestion() throws Exception {
        NirmalaZone level = MapFixture.boot("level63-a.tmx", () -> new NirmalaZone(630001, 63, 1));
        ConversationNpc npc = MapFixture.find(level, ConversationNpc.class);
        // The NPC's dialog is cast to ChoiceDialog so the test can skip its lines.
        ConversationNpc.ChoiceDialog dialog = (ConversationNpc.ChoiceDialog) npc.dialog;
        // Read: the conversation opens; past its lines come the questions.
        npc.fire(new GameEvent(1));
        dialog.finishConversation();
        // The last question asks for the password.
        LevelFixture.click(dialog.getChildren().peek());

        // The reply ends with the saved secret code. A second ConversationNpc is now in the level
        // and the dialog is detached.
        assertTrue(npc.getReply().endsWith(PocongGame.saveData.getSecretCode()));
        assertEquals(2, MapFixture.count(level, ConversationNpc.class));
        assertEquals(null, dialog.getParent());
    }

    @Test
    public void theSavedCodeOnTheKeypadOpensTheGate() throws Exception {
        PasswordZone level = MapFixture.boot("level63-b.tmx", () -> new PasswordZone(630002, 63, 2));
        Gate gate = MapFixture.find(level, Gate.class);
        HintOverlay prompt = MapFixture.find(level, HintOverlay.class);
        ConversationDialog keypad = prompt.dialog;
        // advance is private, so reflection finds it and makes it callable. Each call moves the
        // keypad conversation on one step.
        Method advance = keypad.getClass().getDeclaredMethod("advance");
        advance.setAccessible(true);
        // Read: the first line shows; the next step brings up the keypad.
        prompt.fire(new GameEvent(1));
        advance.invoke(keypad);
        for (char c : PocongGame.saveData.getSecretCode().toCharArray()) {
            // Subtracting '0' turns each character into its digit, so the code is expected to be
            // all digits. Event 0 presses the matching key.
            key(keypad, c - '0').fire(new GameEvent(0));
        }
        // Next: the entry is checked; next again closes the conversation and play resumes.
        advance.invoke(keypad);
        advance.invoke(keypad);
        MapFixture.run(level, 1);

        assertFalse(gate.isOpen());
        // The gate reports not open and no HintOverlay is left in the level.
        assertEquals(0, MapFixture.count(level, HintOverlay.class));
    }

    /** The keypad key for the digit. */
    private static Actor key(Group group, int digit) throws Exception {
        // Searches depth first. A child whose class has the simple name KeypadButton matches when
        // its digit field holds the digit, and other groups are searched inside. Returns null when
        // no key matches.
        for (Actor a : group.getChildren()) {
            if (a.getClass().getSimpleName().equals("KeypadButton")) {
                Field f = a.getClass().getDeclaredField("digit");
                if (f.getInt(a) == digit) {
                    return a;
                }
            } else if (a instanceof Group) {
                Actor found = key((Group) a, digit);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bridgeTicketsBuyWithinCoins() throws Exception {
        Bridge level = MapFixture.boot("bridge.tmx", () -> new Bridge());
        ReadPrompt ticket = MapFixture.find(level, ReadPrompt.class);
        Gate gate = MapFixture.find(level, Gate.class);
        // The ticket stands on its rectangle's bottom (the ground top, y 64).
        assertEquals(64, ticket.getBottom(), 0.5f);
        // 100 coins is short of the 500 the ticket costs.
        PocongGame.saveData.addCoins(100);

        // Too poor for the 500-coin ticket: its dialog has no buy button.
        ticket.fire(new GameEvent(1));
        Group poor = level.dialog();
        // Event 1 closes the poor dialog and the level is back in play.
        poor.fire(new GameEvent(1));
        assertEquals(1, level.state);

        PocongGame.saveData.addCoins(500);
        ticket.fire(new GameEvent(1));
        Group rich = level.dialog();
        // The rich dialog has exactly one more child than the poor one. Event 2 on it buys the
        // ticket.
        assertEquals(poor.getChildren().size + 1, rich.getChildren().size);
        rich.fire(new GameEvent(2));
        MapFixture.run(level, 1);

        // Worked number: 100 + 500 - 500 leaves 100. Ticket 2 is recorded as bought and the gate
        // reports not open.
        assertEquals(100, PocongGame.saveData.getCoins());
        assertTrue(PocongGame.saveData.isTicketBought(2));
        assertFalse(gate.isOpen());
    }

    @Test
    public void chaseFakeFinishRestoresTheCameraBounds() throws Exception {
        Chase level = MapFixture.boot("level64.tmx", () -> new Chase());
        // The camera bounds start 1264 wide. Moving the hero to x 1230 for 0.5 widens them to
        // 2560.
        assertEquals(1264, level.bounds().width, 1);

        level.getHero().setX(1230);
        MapFixture.run(level, 0.5f);

        assertEquals(2560, level.bounds().width, 1);
    }

    /**
     * Gives the test the dialog a ticket shows, which is the last actor on the front stage.
     */
    private static class Bridge extends BridgeLevel {
        Bridge() {
            super(-2);
        }

        Group dialog() {
            return (Group) frontStage.getActors().peek();
        }
    }

    /**
     * Gives the test the dialog the sign shows, taken from the top of the front stage.
     */
    private static class Signs extends DialogStage {
        Signs() {
            super(1003);
        }

        Group dialog() {
            return (Group) frontStage.getActors().peek();
        }
    }

    /**
     * Exposes the camera control's current bounds so the test can read their width.
     */
    private static class Chase extends ChaseLevel {
        Chase() {
            super(64);
        }

        Rectangle bounds() {
            return cameraControl.getBounds();
        }
    }
}
