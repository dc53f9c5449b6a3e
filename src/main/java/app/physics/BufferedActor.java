/*
 * Draws a translucent physics actor by first rendering its parts at full opacity into one
 * offscreen frame buffer shared by all instances, then drawing that buffer once with the actor's
 * alpha, so overlapping parts fade together as one image. initFrameBuffer must run before any
 * instance is built, and releaseFrameBuffer disposes the buffer. drawParts moves the actor to the
 * buffer's centre for the offscreen pass and restores it afterwards.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public abstract class BufferedActor extends PhysicsActor {

    private float alpha;
    private float savedX;
    private float savedY;
    protected boolean useBuffer = true;
    private static FrameBuffer frameBuffer;
    private final TextureRegion region;


    public BufferedActor() {
        // Fails unless initFrameBuffer has already run, since it reads the shared buffer's
        // texture; the vertical flip matches frame buffer textures being stored bottom-up.
        region = new TextureRegion(frameBuffer.getColorBufferTexture());
        region.flip(false, true);

    }

    public static void releaseFrameBuffer() {
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }

    }

    // Renders the parts fully opaque into the shared buffer, then draws the buffer with the actor's alpha.
    private void drawToBuffer(Batch batch, float parentAlpha) {
        Camera camera = getWorldScreen().getCamera();
        batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) frameBuffer.getWidth(), (float) frameBuffer.getHeight());
        batch.end();
        frameBuffer.begin();
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        // The buffer is cleared to fully transparent.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // Colour blends normally, but destination alpha adds source and destination alpha, so the
        // buffer keeps the opacity of every part.
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        super.drawParts(batch, 1);
        batch.end();
        frameBuffer.end();
        batch.begin();
        batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.alpha * parentAlpha);
        batch.setProjectionMatrix(camera.combined);
        this.region.setTexture(frameBuffer.getColorBufferTexture());
        // Example: with a 256x256 buffer and an actor at (500, 300), the parts were drawn around
        // (128, 128), and the region lands at (372, 172), putting its centre back on the actor.
        batch.draw(this.region, this.savedX - (float) (frameBuffer.getWidth() / 2), this.savedY - (float) (frameBuffer.getHeight() / 2));
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        this.region.setTexture(null);
    }

    public static void initFrameBuffer(int width, int height) {
        releaseFrameBuffer();
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, width, height, false);
    }

    protected void drawParts(Batch batch, float parentAlpha) {
        this.alpha = this.getColor().a;
        if (this.alpha * parentAlpha == 0.0F) {
            return;
        }
        if (this.alpha * parentAlpha == 1.0F) {
            super.drawParts(batch, parentAlpha);
            return;
        }

        if (this.useBuffer && frameBuffer != null) {
            this.savedX = this.getX();
            this.savedY = this.getY();
            this.setPosition((float) (frameBuffer.getWidth() / 2), (float) (frameBuffer.getHeight() / 2));
            // The parts multiply their alpha by the colour alpha, so it is forced to 1 for the
            // offscreen pass and restored right after.
            this.getColor().a = 1.0F;
            this.drawToBuffer(batch, parentAlpha);
            this.getColor().a = this.alpha;
            this.setX(this.savedX);
            this.setY(this.savedY);
        } else {
            super.drawParts(batch, parentAlpha);
        }

    }
}
