/*
 * Turns an actor's axis-aligned bounds into a Polygon for collision tests that take polygons.
 */
package collision;

import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;

/**
 * Shape conversions for collision tests.
 */
public final class CollisionHelper {
    private CollisionHelper() {
    }

    /** The actor's bounding rectangle as a polygon, corners counter-clockwise from bottom left. */
    public static Polygon toPolygon(PhysicsActor actor) {
        Rectangle r = actor.getBounds();
        // A new polygon is built on every call, with vertices as x,y pairs.
        return new Polygon(new float[] {r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height});
    }
}
