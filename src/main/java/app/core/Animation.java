/*
 * Keeps a frame array and an optional sequence of indices into it, and turns accumulated time into
 * a frame number as time × frameRate. update() clamps or wraps that number, tells the single
 * listener about frame changes and completion, and stops at the end of a run that doesn't loop
 * until start() or play() resets it. draw() updates first and then draws the current frame rotated
 * and scaled about its centre. Subclasses use the frameless constructor and the protected
 * transform fields.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A frame animation over a sprite sheet or a list of frames. It plays from creation, once unless
 * looping is set, through all frames in order or through a given frame sequence, and is drawn
 * centred on its position.
 */
public class Animation {

    public interface AnimationListener {
        void onFrameChanged(int frame);

        void onComplete();
    }

    /**
     * Empty by default, so a subclass built with the protected constructor has length 0 and draws
     * nothing here.
     */
    private TextureRegion[] frames = new TextureRegion[0];
    /**
     * When set, its entries are indices into frames, and these indices are what listeners receive.
     */
    private int[] sequence;
    private int frameRate = 12;
    private boolean looping;
    private float time;
    private int index;
    private boolean complete;
    private AnimationListener listener;

    protected float x;
    protected float y;
    protected float rotation;
    protected float scaleX = 1;
    protected float scaleY = 1;

    protected Animation() {
    }

    /** Splits the sheet into frames of the given size, row by row. */
    public Animation(TextureRegion sheet, int frameWidth, int frameHeight) {
        TextureRegion[][] grid = sheet.split(frameWidth, frameHeight);
        int count = 0;
        for (TextureRegion[] row : grid) {
            count += row.length;
        }
        frames = new TextureRegion[count];
        int i = 0;
        for (TextureRegion[] row : grid) {
            for (TextureRegion frame : row) {
                frames[i++] = frame;
            }
        }
    }

    public Animation(TextureRegion[] frames) {
        this.frames = frames;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Plays the given frame indices in order from the first. */
    public void play(int[] sequence, boolean loop) {
        this.sequence = sequence;
        start(loop);
    }

    /** Starts over from the first frame. */
    public void start(boolean loop) {
        looping = loop;
        time = 0;
        index = 0;
        complete = false;
    }

    public void addListener(AnimationListener listener) {
        // Only one listener is held; each call replaces the previous one.
        this.listener = listener;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getWidth() {
        return frames.length > 0 ? frames[0].getRegionWidth() : 0;
    }

    public float getHeight() {
        return frames.length > 0 ? frames[0].getRegionHeight() : 0;
    }

    private int length() {
        return sequence != null ? sequence.length : frames.length;
    }

    private int frame() {
        return sequence != null ? sequence[index] : index;
    }

    /** Advances the time; reports frame changes, and the end of a run that doesn't loop. */
    public void update(float delta) {
        if (complete || length() == 0) {
            return;
        }
        time += delta;
        // At 12 frames per second, 0.25 s gives frame 3.
        int next = (int) (time * frameRate);
        boolean ended = false;
        if (next >= length()) {
            if (looping) {
                // Wrapping: with 10 frames, 1.0 s at 12 fps gives 12, which becomes 2.
                next %= length();
            } else {
                next = length() - 1;
                ended = true;
            }
        }
        // A wrap that lands on the same index reports no change.
        if (next != index) {
            index = next;
            if (listener != null) {
                listener.onFrameChanged(frame());
            }
        }
        if (ended) {
            // complete makes later updates return at once until start() or play() clears it.
            complete = true;
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /** Advances by delta and draws the current frame centred on the position. */
    public void draw(Batch batch, float delta, float alpha) {
        update(delta);
        if (length() == 0) {
            return;
        }
        // In sequence mode, frame() maps the position to a sheet index, which must lie within
        // frames.
        TextureRegion region = frames[frame()];
        float w = region.getRegionWidth();
        float h = region.getRegionHeight();
        // The components are copied before setColor because the returned Color may be the batch's
        // own object; only alpha is changed, and all four are restored after.
        Color old = batch.getColor();
        float r = old.r, g = old.g, b = old.b, a = old.a;
        batch.setColor(r, g, b, alpha);
        // The origin is at half size, so rotation and scale pivot on the centre.
        batch.draw(region, x - w / 2, y - h / 2, w / 2, h / 2, w, h, scaleX, scaleY, rotation);
        batch.setColor(r, g, b, a);
    }

    public void dispose() {
    }
}
