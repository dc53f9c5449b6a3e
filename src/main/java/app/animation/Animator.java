/*
 * Plays a Spriter skeletal animation by loading the scml data once, driving a Spriter Player from
 * the base class's position, rotation and scale, and drawing each object of the current pose as a
 * texture region. update() turns real time, scaled by timeScale, into whole steps of
 * 1000/frameRate milliseconds and moves the player's time by those steps. draw() calls update()
 * and then walks the player's objects. Images are resolved lazily through getRegion(), which
 * applies this instance's replacement map, caches regions, and loads textures from imageDir when
 * there is no atlas; dispose() frees those loaded textures.
 */
package app.animation;

import app.core.Animation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.SCMLReader;
import com.brashmonkey.spriter.Timeline;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Skeletal animation from a Spriter (.scml) file. Images come from the atlas, a file "x.png"
 * being the region "x", or from the files in a folder when there is no atlas. The animation runs
 * in real time and is sampled at the frame rate.
 */
public class Animator extends Animation {
    private final Data data;
    private final TextureAtlas atlas;
    private final String imageDir;
    /**
     * Cache from shown image name to region, shared with every copy made by the copy constructor.
     */
    private final Map<String, TextureRegion> regions;
    /**
     * Textures loaded from imageDir, kept so dispose() can free them; also shared with copies.
     */
    private final Map<String, Texture> textures;
    /** Image file name in the scml file -> the image shown in its place. */
    private final Map<String, String> replacements;
    private final Player player;
    private int frameRate = 12;
    private float timeScale = 1;
    /**
     * Milliseconds of scaled time not yet used up by a whole step, carried from one update to the
     * next.
     */
    private float pending;

    public Animator(String scmlPath, TextureAtlas atlas) {
        this(scmlPath, atlas, null);
    }

    public Animator(String scmlPath, TextureAtlas atlas, String imageDir) {
        // Parses the scml file into Spriter data; the player always plays entity 0.
        this.data = new SCMLReader(Gdx.files.internal(scmlPath).read()).getData();
        this.atlas = atlas;
        this.imageDir = imageDir;
        this.regions = new HashMap<String, TextureRegion>();
        this.textures = new HashMap<String, Texture>();
        this.replacements = new HashMap<String, String>();
        this.player = new Player(data.getEntity(0));
    }

    /** A new player over the same data and images; image replacements are each owner's own. */
    public Animator(Animator other) {
        this.data = other.data;
        this.atlas = other.atlas;
        this.imageDir = other.imageDir;
        // These are the same map objects as other's, so dispose() on either one frees the loaded
        // textures and empties the caches for both.
        this.regions = other.regions;
        this.textures = other.textures;
        this.replacements = new HashMap<String, String>();
        // Each copy has its own player and time; timeScale starts at 1 instead of being copied.
        this.player = new Player(data.getEntity(0));
        this.frameRate = other.frameRate;
    }

    /** Switches to the named animation; the current one goes on without a restart. */
    public void setAnimation(String name) {
        // Comparing names first lets callers set the animation every frame without resetting it.
        if (!name.equals(player.getAnimation().name)) {
            player.setAnimation(name);
        }
    }

    public boolean hasAnimation(String name) {
        return player.getEntity().getAnimation(name) != null;
    }

    public com.brashmonkey.spriter.Animation getCurrent() {
        return player.getAnimation();
    }

    public void addListener(Player.PlayerListener listener) {
        player.addListener(listener);
    }

    /** Jumps to the given time in seconds of the current animation. */
    public void setTime(float seconds) {
        // Seconds become whole milliseconds, truncated: 0.0125 s gives 12 ms.
        player.setTime((int) (seconds * 1000));
    }

    @Override
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void restart() {
        player.setTime(0);
    }

    /** Shows the image 'to' wherever 'from' is shown now; the reverse call undoes it. */
    public void replaceImage(String from, String to) {
        // Registering from as mapping to itself lets a file name that was never replaced take part
        // in the redirect below.
        if (!replacements.containsKey(from)) {
            replacements.put(from, from);
        }
        // Every entry that now ends at from is redirected, so chains collapse: after
        // replaceImage("a","b") and then replaceImage("b","c"), both a and b show c.
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            if (e.getValue().equals(from)) {
                e.setValue(to);
            }
        }
    }

    /** Advances the time in whole frames, without drawing. */
    @Override
    public void update(float delta) {
        // Scaled real time in milliseconds, e.g. a delta of 0.1 at timeScale 1 adds 100.
        pending += delta * timeScale * 1000;
        // Integer division: at 12 frames per second a step is 83 ms, so 100 pending ms give one
        // frame and leave 17 for the next update.
        int step = 1000 / frameRate;
        int frames = (int) (pending / step);
        pending -= frames * step;
        // The pose follows the base class's transform; only the absolute x scale is used, and a
        // negative scaleX becomes a flip.
        player.setPosition(x, y);
        player.setAngle(rotation);
        player.setScale(Math.abs(scaleX));
        // flipX() toggles, so it is called only when the player's flip sign differs from the
        // wanted one.
        if ((scaleX < 0) != (player.flippedX() < 0)) {
            player.flipX();
        }
        // The time moves first, so the pose is the one at the new time.
        if (frames > 0) {
            player.setTime(player.getTime() + frames * step);
        }
        // With speed 0, player.update() recomputes the pose without moving the time itself, so
        // time advances only in whole steps.
        player.speed = 0;
        player.update();
    }

    @Override
    public void draw(Batch batch, float delta, float alpha) {
        update(delta);
        // The components are copied before setColor, since the returned Color may be the batch's
        // own object.
        Color old = batch.getColor();
        float r = old.r, g = old.g, b = old.b, a = old.a;
        Iterator<Timeline.Key.Object> it = player.objectIterator();
        while (it.hasNext()) {
            Timeline.Key.Object o = it.next();
            // Objects with no file reference, and files that resolve to no region, draw nothing.
            if (!o.ref.hasFile()) {
                continue;
            }
            TextureRegion region = getRegion(data.getFile(o.ref).name);
            if (region == null) {
                continue;
            }
            float w = region.getRegionWidth();
            float h = region.getRegionHeight();
            // The pivot is a fraction of the image size: a 40-wide image with pivot.x 0.5 gets
            // origin 20, and drawing at the position minus the origin puts the pivot on the
            // object's position.
            float px = w * o.pivot.x;
            float py = h * o.pivot.y;
            // Each object's alpha is multiplied by the draw alpha, while rgb stays the batch's.
            batch.setColor(r, g, b, alpha * o.alpha);
            batch.draw(region, o.position.x - px, o.position.y - py, px, py, w, h, o.scale.x, o.scale.y, o.angle);
        }
        batch.setColor(r, g, b, a);
    }

    private TextureRegion getRegion(String file) {
        // The replacement is applied before the cache lookup, so regions are cached under the
        // shown name.
        String shown = replacements.containsKey(file) ? replacements.get(file) : file;
        TextureRegion region = regions.get(shown);
        if (region == null) {
            if (atlas != null) {
                int dot = shown.lastIndexOf('.');
                // Atlas regions are named without the extension: "arm.png" looks up "arm".
                region = atlas.findRegion(dot < 0 ? shown : shown.substring(0, dot));
            } else {
                // Without an atlas, the file is loaded from imageDir and recorded in textures for
                // dispose().
                Texture texture = new Texture(Gdx.files.internal(imageDir + "/" + shown));
                textures.put(shown, texture);
                region = new TextureRegion(texture);
            }
            regions.put(shown, region);
        }
        return region;
    }

    /** Frees the textures loaded from files. */
    @Override
    public void dispose() {
        // Only textures loaded from files are freed and the atlas is left alone; because regions
        // is cleared, later draws load the images again.
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        textures.clear();
        regions.clear();
    }
}
