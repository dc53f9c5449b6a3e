/*
 * Drifting fog scenery. Each bank picks a random image and speed, slides left, and once it has
 * fully passed the camera's left edge it is re-rolled and moved just past the right edge near the
 * top of the view. setWorld has to supply the camera before onFrame runs, because the wrap test
 * reads it.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FogBank extends PhysicsActor {
    private Image[] images;
    private OrthographicCamera camera;
    private float speed;

    public FogBank() {
        this.ignoreCollision = true;
        this.setHeld(true);
        this.setPressed(true);

        this.images = new Image[4];

        this.images[0] = PocongGame.createImage("fog1");
        this.images[1] = PocongGame.createImage("fog2");
        this.images[2] = PocongGame.createImage("fog3");
        this.images[3] = PocongGame.createImage("fog4");

        reset();

        this.fadeSpeed = 1000;
    }

    @Override
    public void setWorld(WorldScreen world) {

        super.setWorld(world);

        // The camera is kept only when a world is given, so detaching leaves the old one in place.
        if(world != null) this.camera = world.getCamera();
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        moveBy(-this.speed * delta, 0);

        // left the view on the left: respawn beyond the right edge
        if(getRight() < (this.camera.position.x - this.camera.viewportWidth / 2 * this.camera.zoom)) {

            reset();

            // The bank starts half its width beyond the right edge, 100 below the view's top, then
            // gets a random offset of 100–200 to the right and ±100 vertically.
            setX((camera.position.x + camera.viewportWidth / 2 * camera.zoom) + getWidth() / 2);


            setY((camera.position.y + camera.viewportHeight / 2 * camera.zoom) - 100);

            moveBy(MathUtils.random(100f, 200f), MathUtils.random(-100f, 100f));
        }
    }

    /**
     * Sets the starting height, with ±100 of vertical jitter.
     */
    public void placeAt(float y) {
        setY(y);
        moveBy(0, MathUtils.random(-100f, 100f));
    }

    public void reset() {

        Image image = this.images[MathUtils.random(0, this.images.length - 1)];

        setImage(image);
        setSize(image.getWidth(), image.getHeight());
        speed = MathUtils.random(50f, 200f);
    }


}
