/*
 * Renders the chosen tile layers of a TiledMap as one scene2d actor. An OrthogonalTiledMapRenderer
 * shares the stage's batch, so tiles and actors are drawn in a single pass. The actor's size comes
 * from the first layer only. Layers are drawn in the order they were added, and addLayer does not
 * check for repeats.
 */
package app.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntArray;

/**
 * Draws tile layers of a map in the stage's draw order, so actors added before it are drawn
 * beneath the tiles and actors added after it above them. The batch is the one the stage draws
 * with.
 */
public class TileLayer extends Actor {
    private final OrthographicCamera camera;
    private final TiledMap map;
    private final OrthogonalTiledMapRenderer renderer;
    private final IntArray layers = new IntArray();
    private boolean shaded;
    private float shade = 1;

    public TileLayer(OrthographicCamera camera, TiledMap map, int layerIndex, Batch batch) {
        this.camera = camera;
        this.map = map;
        this.renderer = new OrthogonalTiledMapRenderer(map, batch);
        layers.add(layerIndex);
        // Sized to the map, so the stage's culling keeps it while any of the map is in view.
        TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get(layerIndex);
        setSize(layer.getWidth() * layer.getTileWidth(), layer.getHeight() * layer.getTileHeight());
    }

    public void addLayer(int index) {
        layers.add(index);
    }

    /** Darkens the tiles to the given brightness while on. */
    public void setShade(boolean on, float shade) {
        this.shaded = on;
        this.shade = shade;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The view is set on every draw so that the tiles follow the camera's current position.
        renderer.setView(camera);
        Color old = batch.getColor();
        // Copied into floats because the Color from getColor may be the batch's own object, which
        // setColor below would change.
        float r = old.r, g = old.g, b = old.b, a = old.a;
        if (shaded) {
            // The shade scales the tile colours, so 0.5 draws them at half brightness; alpha
            // follows parentAlpha in both cases.
            batch.setColor(shade, shade, shade, parentAlpha);
        } else {
            batch.setColor(1, 1, 1, parentAlpha);
        }
        for (int i = 0; i < layers.size; i++) {
            TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get(layers.get(i));
            if (layer.isVisible()) {
                renderer.renderTileLayer(layer);
            }
        }
        // Restores the batch colour so that actors drawn after the tiles are not tinted.
        batch.setColor(r, g, b, a);
    }
}
