/*
 * Runs a WorldScreen subclass inside a bare BaseGame and steps render at 1/60 s to check its
 * physics. Falling bodies must land on static ones and be pushed out of walls with an onBounce
 * call, and landings must work across tiles at negative x. Pairs of overlapping simulated bodies
 * must reach onCollide, whether initGrid comes before the bodies or after a frame. Bodies log
 * bounces and the world logs contacts into one shared list, which tests search for "x bounced off
 * y" or "a+b". SubdividingQuadNode is also queried directly, and child actors are checked to
 * follow their body's rotation.
 */
package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.BaseGame;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import testutil.GlStub;

public class WorldScreenTest {
    /**
     * Shared by Body.onBounce and TestWorld.onCollide, so one list shows both kinds of contact in
     * the order they happened.
     */
    private final List<String> contacts = new ArrayList<>();
    private TestWorld world;

    static class Body extends PhysicsActor {
        final List<String> log;

        /**
         * The test numbers treat x and y as the centre: ground at y 20 with height 40 has its top
         * at 40, where boxes are expected to land.
         */
        Body(String name, List<String> log, float x, float y, float w, float h) {
            this.log = log;
            setName(name);
            setSize(w, h);
            setPosition(x, y);
        }

        @Override
        protected void onBounce(PhysicsActor other) {
            log.add(getName() + " bounced off " + other.getName());
        }
    }

    class TestWorld extends WorldScreen {
        /**
         * Empty, so the world holds only the bodies each test adds.
         */
        @Override
        protected void buildScreen() {
        }

        @Override
        public void onCollide(PhysicsActor a, PhysicsActor b, float delta) {
            contacts.add(a.getName() + "+" + b.getName());
        }
    }

    @Before
    public void setUp() {
        GlStub.headless();
        BaseGame game = new BaseGame(800, 480) {
            @Override
            public void create() {
            }
        };
        world = new TestWorld();
        game.setScreen(world);
    }

    private void run(int frames) {
        for (int i = 0; i < frames; i++) {
            world.render(1 / 60f);
        }
    }

    @Test
    public void bodyFallsAndLandsOnGround() {
        Body ground = new Body("ground", contacts, 400, 20, 800, 40);
        // Static bodies go in through addBody(..., false) and moving ones through addToWorld; the
        // ground must stay put for the box to land on it.
        world.addBody(ground, false);
        Body box = new Body("box", contacts, 100, 200, 32, 32);
        world.addToWorld(box);

        run(10);
        assertTrue(box.getY() < 200);
        run(110);
        // After 120 frames, 2 s, the box bottom must rest within 1 pixel of the ground top at 40
        // without overlapping it.
        assertEquals(40, box.getBottom(), 1f);
        assertFalse(box.overlaps(ground));
    }

    @Test
    public void bodyIsPushedOutOfWallAndBounces() {
        Body ground = new Body("ground", contacts, 400, 20, 800, 40);
        Body wall = new Body("wall", contacts, 300, 140, 40, 200);
        world.addBody(ground, false);
        world.addBody(wall, false);
        Body box = new Body("box", contacts, 250, 56, 32, 32);
        world.addToWorld(box);
        // The box spans 234 to 266 and the wall 280 to 320; at 600 px/s, 10 px a frame, it reaches
        // the wall within a few frames, and must end left of the wall, within 0.5 px, with a
        // bounce logged.
        box.setVelocity(600, 0);

        run(30);
        assertTrue(box.getRight() <= wall.getLeft() + 0.5f);
        assertTrue(contacts.contains("box bounced off wall"));
    }

    @Test
    public void bodyLandsAcrossThreeTilesAtNegativeX() {
        for (int i = 0; i < 3; i++) {
            world.addBody(new Body("tile" + i, contacts, -112 + 32 * i, 20, 32, 40), false);
        }
        // The tiles have centres at -112, -80 and -48, together spanning -128 to -32, and the box
        // spans -120 to -40, so it rests across all three.
        Body box = new Body("box", contacts, -80, 100, 80, 32);
        world.addToWorld(box);
        world.getCamera().position.x = 0;

        run(60);
        assertEquals(40, box.getBottom(), 1f);
    }

    @Test
    public void overlappingActorsReachOnCollide() {
        // The centres of a and b are 10 apart with width 32, so they overlap from the start;
        // within 3 frames onCollide must report the pair in either order.
        world.initGrid(800, 480, 1);
        Body ground = new Body("ground", contacts, 400, 20, 800, 40);
        world.addBody(ground, false);
        Body a = new Body("a", contacts, 100, 56, 32, 32);
        Body b = new Body("b", contacts, 110, 56, 32, 32);
        world.addToWorld(a);
        world.addToWorld(b);

        run(3);
        assertTrue(contacts.contains("a+b") || contacts.contains("b+a"));
    }

    @Test
    public void actorsStillCollideWhenTheGridComesAfterAFrame() {
        Body ground = new Body("ground", contacts, 400, 20, 800, 40);
        world.addBody(ground, false);
        world.addToWorld(new Body("a", contacts, 100, 56, 32, 32));
        world.addToWorld(new Body("b", contacts, 110, 56, 32, 32));
        // Four more bodies, 60 apart, are added before the grid exists; clearing contacts after
        // the second frame means only the last two frames count.
        for (int i = 0; i < 4; i++) {
            world.addToWorld(new Body("r" + i, contacts, 500 + 60 * i, 56, 32, 32));
        }
        run(1);
        world.initGrid(800, 480, 1);
        run(1);
        contacts.clear();
        run(2);
        assertTrue(contacts.contains("a+b") || contacts.contains("b+a"));
    }

    @Test
    public void rewindAfterLandingUndoesTheLanding() {
        // Tops 40, 40 and 41.5 line up; the box runs right along them and hits the side of the
        // higher right tile after landing on the middle one.
        world.addBody(new Body("left", contacts, 84, 20, 32, 40), false);
        world.addBody(new Body("middle", contacts, 116, 20, 32, 40), false);
        Body right = new Body("right", contacts, 148, 21.5f, 32, 40);
        world.addBody(right, false);
        Body box = new Body("box", contacts, 110, 56, 80, 32);
        world.addToWorld(box);
        box.setVelocity(600, 0);

        // One frame at 600 px/s is 10 px of travel; the box must have bounced off the right tile,
        // still be simulated, and have no parent set.
        run(1);
        assertTrue(contacts.contains("box bounced off right"));
        assertTrue(box.isSimulated());
        assertNull(box.parent);
    }

    @Test
    public void wideGridSplitsAtItsOwnHalves() {
        // initGrid(3200, 480, n) builds this node; the right-hand bodies end up in a grandchild.
        SubdividingQuadNode grid = new SubdividingQuadNode(0, 0f, 0f, 3200, 480);
        for (int i = 0; i < 3; i++) {
            grid.insert(new Body("l" + i, contacts, 2500 + 50 * i, 56, 32, 32));
            grid.insert(new Body("r" + i, contacts, 2900 + 50 * i, 56, 32, 32));
        }
        Array found = grid.retrieve(new Array(), new Body("q", contacts, 3050, 56, 32, 32));
        assertEquals(3, found.size);
        for (Object o : found) {
            assertTrue(((Actor) o).getName().startsWith("r"));
        }
    }

    @Test
    public void childrenTurnBackWithTheirActor() {
        Body box = new Body("box", contacts, 100, 200, 32, 32);
        Actor part = new Actor();
        box.addActor(part);
        world.addToWorld(box);
        // The child's rotation must read 30 after one frame and 0 again after the reset, so it is
        // set from the body's rotation each frame rather than added up.
        box.setRotation(30);
        run(1);
        assertEquals(30, part.getRotation(), 0.01f);
        box.setRotation(0);
        run(1);
        assertEquals(0, part.getRotation(), 0.01f);
    }
}
