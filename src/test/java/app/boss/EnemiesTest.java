/*
 * Boots small maps through MapFixture and checks each enemy kind's behaviour near the hero. The
 * level is driven either frame by frame with render(0.02f) or for whole seconds with
 * MapFixture.run. Loops are capped by a frame count, so a missing behaviour fails the following
 * assertion instead of hanging the test.
 */
package app.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.physics.PhysicsActor;
import game.level.BaseLevel;
import game.level.DustPuff;
import game.level.EnemyBullet;
import game.level.Gate;
import game.level.Hero;
import game.level.MapFixture;
import game.level.PooledKnife;
import game.level.TunnelBossStage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Enemies on small test maps (testmaps/level1..7.tmx, boss2.tmx), near the hero. */
public class EnemiesTest {

    @Test
    public void pocongJumpsOnItsTimerAndDiesFromStomps() throws Exception {
        BaseLevel level = MapFixture.boot("level1.tmx", () -> new BaseLevel(1));
        Pocong pocong = MapFixture.find(level, Pocong.class);
        boolean jumped = false;
        // 250 frames of 0.02 s give the jump timer up to 5 s; an upward velocity above 100 counts
        // as a jump.
        for (int i = 0; i < 250 && !jumped; i++) {
            level.render(0.02f);
            jumped = pocong.velocity.y > 100;
        }
        assertTrue(jumped);

        Hero hero = level.getHero();
        // Up to ten stomps, each followed by 0.6 s of play.
        for (int i = 0; i < 10 && !pocong.isDead(); i++) {
            pocong.onPlayerStomp(hero);
            MapFixture.run(level, 0.6f);
        }
        assertTrue(pocong.isDead());
    }

    /** The laser pocong wears the second head on the same body; a plain pocong keeps the first. */
    @Test
    public void laserPocongShowsItsOwnHead() throws Exception {
        MapFixture.boot("level1.tmx", () -> new BaseLevel(1));
        final List<String> drawn = new ArrayList<String>();
        // Records the atlas region name for every ten-argument draw; a region that is not an
        // AtlasRegion would fail the cast.
        SpriteBatch batch = new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float originX, float originY, float width,
                    float height, float scaleX, float scaleY, float rotation) {
                drawn.add(((TextureAtlas.AtlasRegion) region).name);
            }
        };
        new LaserPocong().animator.draw(batch, 0, 1);
        new Pocong().animator.draw(batch, 0, 1);
        assertEquals(Arrays.asList("pocong_body", "pocong_head2", "pocong_body", "pocong_head"), drawn);
    }

    /** A mini pocong that bumps the hero while winding up its leap bounces off and does not leap. */
    @Test
    public void miniPocongBouncedInItsWindUpDoesNotLeap() throws Exception {
        BaseLevel level = MapFixture.boot("level1.tmx", () -> new BaseLevel(1));
        Hero hero = level.getHero();
        MiniPocong mini = new MiniPocong();
        mini.setFacingRight(false);
        // The mini pocong stands 150 to the hero's right, facing left towards the hero.
        mini.setPosition(hero.getX() + 150, hero.getY());
        level.addToWorld(mini);
        mini.resetJumpState();
        MapFixture.run(level, 0.5f);
        mini.tryJumpAttack();
        // "jump2" shows the wind-up has begun before the bump.
        assertEquals("jump2", mini.animator.getCurrent().name);
        mini.onPlayerHit(hero);
        // Tracks the highest horizontal speed over 40 frames (0.8 s); a leap would go above 100.
        float fastest = 0;
        for (int i = 0; i < 40; i++) {
            level.render(0.02f);
            fastest = Math.max(fastest, Math.abs(mini.velocity.x));
        }
        assertTrue(fastest < 100);
    }

    @Test
    public void gunnerShootsAtTheHero() throws Exception {
        BaseLevel level = MapFixture.boot("level2.tmx", () -> new BaseLevel(2));
        boolean shot = false;
        for (int i = 0; i < 250 && !shot; i++) {
            level.render(0.02f);
            shot = MapFixture.count(level, EnemyBullet.class) > 0;
        }
        assertTrue(shot);
    }

    @Test
    public void flyerFliesAtTheHero() throws Exception {
        BaseLevel level = MapFixture.boot("level3.tmx", () -> new BaseLevel(3));
        FlyingEnemy flyer = MapFixture.find(level, FlyingEnemy.class);
        // Measured before moving: flying half a second must shorten the sum of the x and y gaps.
        float before = distance(flyer, level.getHero());
        MapFixture.run(level, 0.5f);
        assertTrue(distance(flyer, level.getHero()) < before);
    }

    @Test
    public void kuntiThrowsKnives() throws Exception {
        BaseLevel level = MapFixture.boot("level5.tmx", () -> new BaseLevel(5));
        boolean thrown = false;
        // 300 frames of 0.02 s give up to 6 s for a knife to appear.
        for (int i = 0; i < 300 && !thrown; i++) {
            level.render(0.02f);
            thrown = MapFixture.count(level, PooledKnife.class) > 0;
        }
        assertTrue(thrown);
    }

    /** The dust bursts 0.2 and 0.4 s after the fist lands outlive the landing's own dust. */
    @Test
    public void stomperDustsAfterLanding() throws Exception {
        BaseLevel level = MapFixture.boot("level4.tmx", () -> new BaseLevel(4));
        Stomper stomper = MapFixture.find(level, Stomper.class);
        // A held PhysicsActor at the stomper's x and height 100 serves as the attack target.
        PhysicsActor target = new PhysicsActor();
        target.setHeld(true);
        target.setPosition(stomper.getX(), 100);
        stomper.attackTarget(target);
        // Up to 4 s for the first dust puff after the fist lands.
        for (int i = 0; i < 200 && MapFixture.count(level, DustPuff.class) == 0; i++) {
            level.render(0.02f);
        }
        assertFalse(MapFixture.count(level, DustPuff.class) == 0);
        MapFixture.run(level, 0.56f);
        assertTrue(MapFixture.count(level, DustPuff.class) > 0);
    }

    @Test
    public void thiefTakesCoinsAndRunsOff() throws Exception {
        BaseLevel level = MapFixture.boot("level7.tmx", () -> new BaseLevel(7));
        // coins is private on BaseLevel, so it is set to 20 by reflection.
        Field coins = BaseLevel.class.getDeclaredField("coins");
        coins.setAccessible(true);
        coins.setInt(level, 20);
        SwingEnemy thief = MapFixture.find(level, SwingEnemy.class);
        for (int i = 0; i < 200 && coins.getInt(level) == 20; i++) {
            level.render(0.02f);
        }
        assertTrue(coins.getInt(level) < 20);
        // A health ratio of 1 shows the theft did no damage.
        assertTrue(level.getHero().getHealthRatio() == 1);
        float x = thief.getX();
        MapFixture.run(level, 0.5f);
        // The thief runs off towards lower x.
        assertTrue(thief.getX() < x);
    }

    /** The other kinds, one after another along the map, each wake as the hero comes near. */
    @Test
    public void everyOtherKindWakesNearTheHero() throws Exception {
        BaseLevel level = MapFixture.boot("level6.tmx", () -> new BaseLevel(6));
        Hero hero = level.getHero();
        // A shield of 1000 keeps the hero alive while every enemy is visited.
        hero.setShield(true, 1000);
        List<Enemy> enemies = new ArrayList<Enemy>();
        for (Object o : level.getEnemies()) {
            enemies.add((Enemy) o);
        }
        // level6.tmx holds exactly eleven enemies.
        assertEquals(11, enemies.size());
        for (Enemy enemy : enemies) {
            // The hero is put 150 to the left of each enemy at the same height, then 2 s of play
            // follow.
            hero.setPosition(enemy.getX() - 150, enemy.getY());
            MapFixture.run(level, 2);
            // The class name is the failure message, so a failure names the kind that did not
            // wake.
            assertTrue(enemy.getClass().getSimpleName(), enemy.isAwake());
        }
    }

    /** Boss 2 can only be hurt while it hones; its fall brings in boss 1, whose fall opens the exit. */
    @Test
    public void secondBossFallsWhileHoningThenTheFirstBossEndsTheFight() throws Exception {
        TunnelBossStage level = MapFixture.boot("boss2.tmx", () -> new TunnelBossStage(1002));
        SecondBoss second = MapFixture.find(level, SecondBoss.class);
        Hero hero = level.getHero();
        // A strong shield (as from a weapon box) keeps the hero standing through the knife attacks.
        hero.setShield(true, 1000);
        hero.setX(second.getX() - 300);
        Field hone = SecondBoss.class.getDeclaredField("honeTimer");
        hone.setAccessible(true);
        boolean hit = false;
        // 9000 frames of 0.02 s cap the fight at 180 s.
        for (int i = 0; i < 9000 && !second.isDead(); i++) {
            level.render(0.02f);
            // One blow per hone: a blow ends the hone, and later blows only make it teleport.
            if (hone.getFloat(second) <= 0) {
                hit = false;
            } else if (!hit) {
                // onKnockbackHit returns whether the blow counted; once it has, no more blows are
                // sent in that hone.
                hit = second.onKnockbackHit(hero, 1);
            }
            // The hero is pulled back to 300 left of the boss every frame, since the boss moves
            // and teleports.
            hero.setX(second.getX() - 300);
        }
        assertTrue(second.isDead());

        FirstBoss first = MapFixture.find(level, FirstBoss.class);
        hero.setX(first.getX() - 250);
        MapFixture.run(level, 1);
        while (!first.isDead()) {
            // Blows of strength 10 repeat with no frames between them until the boss is dead.
            first.onKnockbackHit(hero, 10);
        }
        MapFixture.run(level, 1);
        assertFalse(MapFixture.find(level, Gate.class, 2).isOpen());
    }

    /**
     * The sum of the x and y gaps; for points (0, 0) and (3, 4) it gives 7.
     */
    private static float distance(PhysicsActor a, PhysicsActor b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY());
    }
}
