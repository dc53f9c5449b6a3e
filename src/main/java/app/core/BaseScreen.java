/*
 * Base for a screen that draws three scene2d stages sharing one viewport, camera and batch: a
 * background stage behind, the main stage, and a front stage on top. initialize must run once
 * before rendering; it builds the stages, records the world size and calls buildScreen. Each
 * render frame runs onUpdate, acts the main and front stages, advances the scheduler, updates the
 * culling rectangle and draws. The background and front stages are drawn, and the front stage
 * hit-tested, with the shared camera temporarily set to the stage center at zoom 1, so they stay
 * fixed while the main view pans and zooms.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Iterator;

public abstract class BaseScreen
        implements Screen, InputProcessor {


    /**
     * Receives integer key/value notifications from notifyListener, which always sends value 0,
     * and from notifyListenerWith.
     */
    public interface NotifyListener {
        void onNotify(int key, int value);
    }

    private NotifyListener listener;
    protected OrthographicCamera camera;
    protected SpriteBatch batch;
    // front is on TOP of main stage. background is behind main stage.
    protected Stage backgroundStage;
    protected Stage frontStage;
    protected Stage mainStage;
    protected Viewport viewport = new ExtendViewport(BaseGame.WIDTH, BaseGame.HEIGHT);
    // unless this is true, the background stage is drawn with blending disabled.
    protected boolean skipBlending = false;
    // if true, event still goes to main stage, even if it was handled by front stage.
    protected boolean touchPassThrough = false;

    private Rectangle cullingRect = new Rectangle();
    /**
     * Named events from scheduleDelayedEvent arrive in onTaskEvent. The scheduler advances only
     * when render calls updateScheduler.
     */
    private Scheduler scheduler = new Scheduler(new Scheduler.TimerListener() {
        @Override
        public void onTimer(String name) {
            onTaskEvent(name);
        }
    });

    protected boolean cullingEnabled = true;

    private void updateCullingArea() {
        // don't render actors which are outside of the visible range.
        // fudge factor: make the visible area a bit larger than the view
        float width = camera.viewportWidth * camera.zoom * 1.1f;
        float height = camera.viewportHeight * camera.zoom * 1.1f;
        // The rectangle is centered on the camera: with an 800x480 viewport at zoom 1 it spans
        // 880x528, starting 440 left of and 264 below the camera position.
        cullingRect.x = camera.position.x - width / 2;
        cullingRect.y = camera.position.y - height / 2;
        cullingRect.width = width;
        cullingRect.height = height;
        mainStage.getRoot().setCullingArea(cullingRect);
    }

    protected Array queue;

    private void drainQueue() {
        // any queued entry ends in an exception
        if (queue != null) {
            Iterator iterator = queue.iterator();
            if (iterator.hasNext()) {
                throw null;
            }
        }
    }

    protected void removeActor(Actor actor) {

        actor.remove();
    }
    public void detachActor(Actor n) {

        // remove self from parent
        n.remove();
    }
    protected void updateScheduler(float delta) {

        scheduler.update(delta);
    }
    protected abstract void buildScreen();

    protected void initialize(SpriteBatch batchParam) {
        if (batch != null) { //already initialized
            return;
        }
        batch = batchParam;
        mainStage = new Stage(viewport, batch);
        frontStage = new Stage(viewport, batch);
        // The front root takes no touches itself, only its children do, and the background stage
        // ignores touches entirely.
        frontStage.getRoot().setTouchable(Touchable.childrenOnly);
        backgroundStage = new Stage(viewport, batch);
        backgroundStage.getRoot().setTouchable(Touchable.disabled);

        // The camera is fetched from mainStage, so the stages must exist first; all three share
        // the viewport and therefore this camera.
        initCamera();
        // The world size comes from the main stage, which the viewport sizes. buildScreen runs
        // last, so subclasses can rely on the stages, camera and world size.
        BaseGame.setWorldSize(getStageWidth(), getStageHeight());
        buildScreen();
    }

    public void setListener(BaseScreen.NotifyListener l) {
        listener = l;
    }

    protected void initCamera() {
        camera = (OrthographicCamera)mainStage.getCamera();
    }

    protected void onUpdate(float timeDelta) {
    }

    /**
     * Scales the actor to cover the stage plus margin on each side; the two flags choose, per
     * axis, whether it is centered or shifted by the margin.
     */
    protected void addBackgroundActor(Actor a, boolean fitHorizontal, boolean fitVertical, float margin) {
        backgroundStage.addActor(a);
        fitActor(a, fitHorizontal, fitVertical, margin);
    }
    public void addMainActor(Actor a) {
        mainStage.addActor(a);
    }
    protected void addFrontActor(Actor a) {
        frontStage.addActor(a);
    }
    protected void notifyListener(int key) {

        if (listener != null) {
            listener.onNotify(key, 0);
        }
    }
    @Override
    public void dispose() {

        // Only references are dropped, and the stages are left as they are. With batch null,
        // renderStages returns at once and initialize would build new stages if called again.
        batch = null;
        listener = null;
    }

    protected void notifyListenerWith(int key, int value) {

        if (listener != null) {
            listener.onNotify(key, value);
        }
    }

    protected void centerHorizontally(Actor s) {

        s.setX((getStageWidth() - s.getWidth()) / 2);
    }
    protected void center(Actor s) {

        centerHorizontally(s);
        centerVertically(s);
    }

    protected void centerVertically(Actor s) {

        s.setY((getStageHeight() - s.getHeight()) / 2);
    }

    @Override
    public void hide() {
    }

    protected void scheduleTask(float delaySeconds, Scheduler.Callback callback) {
        scheduler.schedule(delaySeconds, callback);
    }

    protected void scheduleDelayedEvent(String eventName, float delaySeconds) {
        scheduler.schedule(eventName, delaySeconds);
    }

    @Override
    public boolean keyDown(int keycode) {

        // Key events go to both stages whether or not either handles them, and are always reported
        // as handled.
        frontStage.keyDown(keycode);
        mainStage.keyDown(keycode);
        return true;
    }

    @Override
    public boolean keyTyped(char character) {

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {

        frontStage.keyUp(keycode);
        mainStage.keyUp(keycode);
        return true;
    }
    // to apply gradient/background/etc in subclass
    protected void drawMainStage() {

        mainStage.draw();
    }

    protected void renderStages() {
        // stop if we have not initialized
        if (batch == null) {
            return;
        }

        // clear screen with black
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The main-stage view is saved so the background and front stages can be drawn from the
        // fixed stage center at zoom 1, then restored after each.
        float oldX = camera.position.x;
        float oldY = camera.position.y;
        float oldZoom = camera.zoom;

        if (backgroundStage.getActors().size > 0) {
            camera.position.x = getStageWidth() / 2;
            camera.position.y = getStageHeight() / 2;
            camera.zoom = 1;
            if (!skipBlending) {
                batch.disableBlending();
                backgroundStage.draw();
                batch.enableBlending();
            } else {
                backgroundStage.draw();
            }
            camera.position.x = oldX;
            camera.position.y = oldY;
            camera.zoom = oldZoom;
        }

        drawMainStage();

        drainQueue();

        if (frontStage.getActors().size > 0) {
            camera.position.x = getStageWidth() / 2;
            camera.position.y = getStageHeight() / 2;
            camera.zoom = 1;
            frontStage.draw();
            camera.position.x = oldX;
            camera.position.y = oldY;
            camera.zoom = oldZoom;
        }

        // Recomputes the camera matrices from the restored main-stage position and zoom.
        camera.update();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Example: on an 800x480 stage with edgePad 10 the target box is 820x500; on an axis that is
     * not centered, the actor is moved by -10 from its current position.
     */
    protected void fitActor(Actor s, boolean centerHorizontal, boolean centerVertical, float edgePad) {

        float w = getStageWidth();
        float h = getStageHeight();
        scaleToFit(s, w + edgePad * 2, h + edgePad * 2, centerHorizontal, centerVertical);
        if (!centerHorizontal) {

            s.moveBy(-edgePad, 0.0f);
        }
        if (!centerVertical){
            s.moveBy(0.0f, -edgePad);
        }
    }

    /**
     * Scales to cover the box: an actor wider than the target ratio is scaled by height and
     * overflows sideways, otherwise it is scaled by width. Example: 200x100 into 820x500 has ratio
     * 2 > 1.64, so a scale of 5 gives 1000x500. The size is changed with setWidth and setHeight,
     * not through the actor's scale. Centering uses the stage size, not the desired size.
     */
    protected void scaleToFit(Actor s, float desiredWidth, float desiredHeight, boolean centerX, boolean centerY) {

        float scale;
        float ratio = s.getWidth() / s.getHeight();
        if (ratio > desiredWidth / desiredHeight) {

            scale = desiredHeight / s.getHeight();
        } else {

            scale = desiredWidth / s.getWidth();
        }
        s.setWidth(s.getWidth() * scale);
        s.setHeight(s.getHeight() * scale);
        if (centerX) {

            s.setX((getStageWidth() - s.getWidth()) / 2);
        }
        if (centerY) {

            s.setY((getStageHeight() - s.getHeight()) / 2);
        }
    }

    public OrthographicCamera getCamera() {

        return camera;
    }

    @Override
    public void pause() {
    }

    public float getStageHeight() {

        return mainStage.getHeight();
    }
    // convert viewport coordinate into world coordinate
    protected float toWorldX(float x) {
        // With viewport width 800, zoom 2 and camera x 1000, viewport x 500 maps to 1000 + (500 -
        // 400) * 2 = 1200.
        float ext = (x - camera.viewportWidth / 2) * camera.zoom;
        return camera.position.x + ext;
    }
    // convert viewport coordinate into world coordinate
    protected float toWorldY(float y) {
        float ext = (y - camera.viewportHeight / 2) * camera.zoom;
        return camera.position.y + ext;
    }

    @Override
    public void render(float timeDelta) {

        // Order: onUpdate runs before the stages act, and scheduled events fire after them.
        // Culling is then taken from the camera as this frame left it, just before drawing. The
        // background stage is never acted, so its actions do not run.
        onUpdate(timeDelta);
        mainStage.act(timeDelta);
        frontStage.act(timeDelta);

        updateScheduler(timeDelta);

        if (cullingEnabled) {
            updateCullingArea();
        }

        renderStages();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void show() {
    }

    public int getScreenHeight() {

        return viewport.getScreenHeight();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The front stage is hit-tested with the same fixed center camera used to draw it. The
        // main-stage view is restored both before an early return and before the touch is passed
        // on.
        float oldX = camera.position.x;
        float oldY = camera.position.y;
        float oldZoom = camera.zoom;

        camera.position.x = getStageWidth() / 2;
        camera.position.y = getStageHeight() / 2;
        camera.zoom = 1;
        camera.update();
        if (frontStage.touchDown(screenX, screenY, pointer, button)) {

            camera.position.x = oldX;
            camera.position.y = oldY;
            camera.zoom = oldZoom;
            camera.update();

            if (!touchPassThrough) { // if pass-through enabled, allow all tiers to execute.

                return true;
            }
        }
        camera.position.x = oldX;
        camera.position.y = oldY;
        camera.zoom = oldZoom;
        camera.update();

        // do not consume main stage events
        mainStage.touchDown(screenX, screenY, pointer, button);

        // Main-stage touches are never reported as handled, whatever the main stage did with them.
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Same camera swap and routing as touchDown.
        float oldX = camera.position.x;
        float oldY = camera.position.y;
        float oldZoom = camera.zoom;

        camera.position.x = getStageWidth() / 2;
        camera.position.y = getStageHeight() / 2;
        camera.zoom = 1;
        camera.update();
        if (frontStage.touchDragged(screenX, screenY, pointer)) {

            camera.position.x = oldX;
            camera.position.y = oldY;
            camera.zoom = oldZoom;
            camera.update();

            if (!touchPassThrough) { // if pass-through enabled, allow all tiers to execute.

                return true;
            }
        }
        camera.position.x = oldX;
        camera.position.y = oldY;
        camera.zoom = oldZoom;
        camera.update();

        // do not consume main stage events
        mainStage.touchDragged(screenX, screenY, pointer);

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Same camera swap and routing as touchDown.
        float oldX = camera.position.x;
        float oldY = camera.position.y;
        float oldZoom = camera.zoom;

        camera.position.x = getStageWidth() / 2;
        camera.position.y = getStageHeight() / 2;
        camera.zoom = 1;
        camera.update();
        if (frontStage.touchUp(screenX, screenY, pointer, button)) {

            camera.position.x = oldX;
            camera.position.y = oldY;
            camera.zoom = oldZoom;
            camera.update();

            if (!touchPassThrough) { // if pass-through enabled, allow all tiers to execute.

                return true;
            }
        }
        camera.position.x = oldX;
        camera.position.y = oldY;
        camera.zoom = oldZoom;
        camera.update();

        // do not consume main stage events
        mainStage.touchUp(screenX, screenY, pointer, button);

        return false;
    }

    public int getScreenWidth() {

        return viewport.getScreenWidth();
    }

    protected float toScreenX(float x) {

        // Inverse of toWorldX: world x 1200 with the same camera gives 400 + 200 / 2 = 500.
        float offset = (x - camera.position.x) / camera.zoom;
        return camera.viewportWidth / 2 + offset;
    }

    protected float toScreenY(float y) {

        float offset = (y - camera.position.y) / camera.zoom;
        return camera.viewportHeight / 2 + offset;
    }



    public float getStageWidth() {

        return mainStage.getWidth();
    }

    // called by the scheduler for named events; subclasses may override
    protected void onTaskEvent(String eventName) {}
    protected void reset() {}
}
