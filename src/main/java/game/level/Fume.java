/*
 * A pooled smoke puff. launch records a start height and sets a polar velocity. onFrame fades the
 * puff as it rises and hands it back to the pool once it has climbed past its travel distance.
 * reset re-rolls the image and scale so a reused puff looks different.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public class Fume extends PhysicsActor implements Pool.Poolable {
    private Image[] images;
    private final Pool pool;
    private float travel, startY;

    public Fume(Pool pool) {

        this.pool = pool;

        this.ignoreCollision = true;
        this.setHeld(true);
        this.setPressed(true);

        this.images = new Image[3];

        this.images[0] = PocongGame.createImage("fume0");
        this.images[1] = PocongGame.createImage("fume1");
        this.images[2] = PocongGame.createImage("fume3");

        reset();

        this.fadeSpeed = 1;
    }

    private void recycle() {
        this.worldScreen.removeActorLater(this);
        this.pool.free(this);
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        // Upward distance since launch. The fade and recycling both assume the velocity carries
        // the puff upward.
        float d = this.getY() - this.startY;
        
        if(d > travel) recycle();

        // Alpha is clamped to 1 for the first two thirds of travel, then falls linearly to 0. With
        // travel 90 and d 75, (1 − 75/90) × 3 = 0.5.
        float a = (1 - (d / travel)) * 3;
        if(a > 1) a = 1;
        this.getColor().a = a;
    }

    public void launch(float degree, float speed, float travel) {
        // The start point is lifted by up to 20 units, so recycling happens slightly later for
        // some puffs.
        this.startY = getY() + MathUtils.random(0f, 20f);
        setPolarVelocityDeg(speed, degree);
        this.travel = travel;
    }

    @Override
    public void reset() {
        int i = MathUtils.random(0, this.images.length - 1);
        setImage(this.images[i]);
        float f = MathUtils.random(2f, 4f);
        setScale(f);
    }


}
