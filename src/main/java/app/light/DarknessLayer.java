/*
 * Lets the registered actors show through a darkness tile layer by keeping them drawn after it in
 * their shared group. The list is static, so every DarknessLayer checks the same actors until
 * reset or unregister removes them. register skips an actor that is already present, comparing by
 * identity.
 */
package app.light;

import app.map.TileLayer;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.utils.Array;

/**
 * Darkness tile layers. The registered actors (enemies, blasts, bats, darts) show through it:
 * each one in the same group and beneath the darkness is moved to just above it.
 */
public class DarknessLayer extends TileLayer {
    private static final Array<PhysicsActor> registered = new Array<PhysicsActor>();

    public DarknessLayer(WorldScreen world, OrthographicCamera camera, TiledMap map, int layerIndex, Batch batch) {
        super(camera, map, layerIndex, batch);
    }

    public static void register(PhysicsActor actor) {
        if (!registered.contains(actor, true)) {
            registered.add(actor);
        }
    }

    public static void unregister(PhysicsActor actor) {
        registered.removeValue(actor, true);
    }

    public static void reset() {
        registered.clear();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (PhysicsActor actor : registered) {
            // Example: an actor at z-index 2 under a layer at 5 is first removed, which moves the
            // layer to 4, and is then reinserted at 5, just above the layer.
            if (actor.getParent() != null && actor.getParent() == getParent() && actor.getZIndex() < getZIndex()) {
                actor.setZIndex(getZIndex());
            }
        }
    }
}
