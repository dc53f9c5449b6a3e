/*
 * A ball with no drag and full restitution. On its first frame it is sent left at 400 with angular
 * speed 300. A bounce stops its horizontal motion and holds it. Bounces and overlaps play a hit
 * sound when enabled. Once launched, it requests removal each time it is out of view.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class Pendulum extends PhysicsActor {

    private boolean launched;

    public Pendulum() {

        setRadius(28);
        setImage(PocongGame.createImage("pendulum_head3"));

        this.airDrag = 0;
        this.groundDrag = 0;
        this.restitution = 1f;
        this.fadeSpeed = 0.3f;
    }

    @Override
    protected void onBounce(PhysicsActor actor) {
        super.onBounce(actor);
        // After hitting something, the ball loses its horizontal speed and is held in place.
        setVelocityX(0);
        setHeld(true);
        if(enabled) PocongGame.soundPlayer.play("hit_ground.ogg");
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);

        // Removal is requested on every onOutOfView once onFrame has launched it.
        if(this.launched) {
            this.worldScreen.removeActorLater(this);
        }
    }
    
    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        // launched makes the launch happen once. It also gates removal, so the ball is not removed
        // before its first frame.
        if(!this.launched) {
            this.launched = true;
            setVelocity(-400, 0);
            setAngularSpeed(300);
        }
    }

    @Override
    protected void onOverlap(PhysicsActor actor) {
        super.onOverlap(actor);
        if(enabled) PocongGame.soundPlayer.play("hit_ground.ogg");
    }

}
