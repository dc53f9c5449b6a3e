/*
 * Wraps an Animation in a scene2d actor: each draw copies the actor's position, rotation and scale
 * into it and draws it with the frame delta and the combined alpha, so drawing twice in a frame
 * advances it twice.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that shows an animation centred on its x/y, at its scale, rotation and alpha.
 */
public class AnimatedActor extends Actor {
    private final Animation animation;

    public AnimatedActor(Animation animation) {
        this.animation = animation;
        // The size is read once from the first frame; an animation without frames, such as
        // Animator, gives 0 by 0.
        setSize(animation.getWidth(), animation.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        animation.setPosition(getX(), getY());
        animation.setRotation(getRotation());
        animation.setScale(getScaleX(), getScaleY());
        animation.draw(batch, Gdx.graphics.getDeltaTime(), getColor().a * parentAlpha);
    }
}
