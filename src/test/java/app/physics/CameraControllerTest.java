/*
 * Drives CameraController over an 800x480 orthographic camera centred at 400,240, stepping update
 * at 1/60 s. Tests check that it eases toward a followed actor plus an offset, keeps the view
 * edges within a bounds rectangle, including one away from the origin, and that snapTo jumps there
 * at once and clamps too. getLeft, getRight, getTop and getBottom report the view edges that the
 * bounds checks read.
 */
package app.physics;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import org.junit.Test;
import testutil.GlStub;

public class CameraControllerTest {

    private static CameraController controller() {
        GlStub.headless();
        OrthographicCamera camera = new OrthographicCamera(800, 480);
        camera.position.set(400, 240, 0);
        return new CameraController(camera);
    }

    /**
     * Fixed 1/60 s steps, so the frame counts map to seconds: 120 frames is 2 s.
     */
    private static void run(CameraController c, int frames) {
        for (int i = 0; i < frames; i++) {
            c.update(1 / 60f);
        }
    }

    @Test
    public void followsTargetWithOffset() {
        CameraController c = controller();
        c.setBounds(new Rectangle(0, 0, 4000, 480));
        Actor hero = new Actor();
        hero.setPosition(1500, 240);
        c.follow(hero, 100, 0);
        run(c, 120);
        // The target is 1500 plus the 100 offset, 1600; the 6-pixel tolerance allows for the
        // camera easing in rather than landing exactly.
        assertEquals(1600, c.camera.position.x, 6f);

        // setTarget follows with no offset.
        c.setTarget(hero);
        run(c, 120);
        assertEquals(1500, c.camera.position.x, 6f);
    }

    @Test
    public void staysInBounds() {
        CameraController c = controller();
        c.setBounds(new Rectangle(0, 0, 2000, 600));
        Actor hero = new Actor();
        hero.setPosition(5000, 5000);
        c.setTarget(hero);
        run(c, 200);
        // With the hero far outside, the view's right edge stops at 2000 and its top at 600, so
        // the centre sits at 1600,360.
        assertEquals(2000, c.getRight(), 0.01f);
        assertEquals(600, c.getTop(), 0.01f);

        hero.setPosition(-500, -500);
        run(c, 200);
        assertEquals(0, c.getLeft(), 0.01f);
        assertEquals(0, c.getBottom(), 0.01f);

        // snapTo jumps at once and clamps too.
        Body b = new Body();
        b.setPosition(1000, 500);
        // For a body at 1000,500, x 1000 fits, with the view spanning 600 to 1400, but y 500 would
        // put the top at 740, above 600, so y is clamped to 600 - 240 = 360.
        c.snapTo(b);
        assertEquals(1000, c.camera.position.x, 0.01f);
        assertEquals(360, c.camera.position.y, 0.01f);
    }

    @Test
    public void staysInBoundsAwayFromTheOrigin() {
        CameraController c = controller();
        // The bounds span x 1000 to 3000 and y 500 to 1100, so the lower clamp must use the
        // rectangle's origin, giving left 1000 and bottom 500, not 0.
        c.setBounds(new Rectangle(1000, 500, 2000, 600));
        Actor hero = new Actor();
        hero.setPosition(2000, 800);
        c.setTarget(hero);
        run(c, 200);
        hero.setPosition(-500, -500);
        run(c, 200);
        assertEquals(1000, c.getLeft(), 0.01f);
        assertEquals(500, c.getBottom(), 0.01f);
    }

    /**
     * A PhysicsActor with nothing added, giving snapTo a body to jump to.
     */
    static class Body extends PhysicsActor {
    }
}
