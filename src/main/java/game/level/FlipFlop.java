/*
 * A pressure switch: when a body lands on it from above, it flips its needle between two angles,
 * flips the needles of its linked switches, and opens or closes every PoleAGate and PoleBGate in
 * the world in opposite directions. Each call to checkContact refreshes a short contact timer and
 * triggers flip at most once per press. onFrame counts that timer down and, once contact has
 * lapsed, raises the switch image and re-arms it. The state field is shared by flip and
 * toggleNeedle, and both invert it.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class FlipFlop extends PhysicsActor {

    private Image switchImage;
    private Image needle;
    /**
     * Switches whose needles follow this one. They only run toggleNeedle, which moves no gates and
     * reaches no further switches, so links cannot loop.
     */
    private Array<FlipFlop> linked;
    /**
     * Set to 0.1 s on each contact. When it runs out, the switch is released.
     */
    private float contactTimer;

    // needle position: 0 = rotated to 45, 1 = rotated to -45
    private int state = 0;

    public FlipFlop() {

        this.linked = new Array<FlipFlop>();

        setSize(66, 72);

        this.ignoreCollision = true;
        this.setHeld(true);

        this.switchImage = PocongGame.createImage("flipflop_switch");
        this.switchImage.setPosition(-this.switchImage.getWidth() / 2, 0);
        addActor(this.switchImage);

        Image box = PocongGame.createImage("flipflop_box");
        box.setPosition(-box.getWidth() / 2, getHeight() / -2 - 4);
        addActor(box);

        this.needle = PocongGame.createImage("flipflop_needle");
        this.needle.setPosition(-needle.getWidth() / 2, -40);
        needle.setOrigin(needle.getWidth() / 2, 7.5f);
        addActor(this.needle);

        this.needle.setRotation(45);
    }

    private void flip() {

        // Pressed look: the switch image drops 20 units and stays down until onFrame restores it.
        this.switchImage.setY(-20f);
        if(this.state == 0) {
            this.state = 1;
            this.needle.addAction(Actions.rotateTo(-45, 0.3f, Interpolation.elasticOut));
        } else {
            this.state = 0;
            this.needle.addAction(Actions.rotateTo(45, 0.3f, Interpolation.elasticOut));
        }

        PocongGame.soundPlayer.play("switch.ogg");

        Array<FlipFlop> array = this.linked;
        for(int i = 0, n = array.size; i < n; i++) {

            // toggleNeedle changes only the linked switch's state and needle, so the propagation
            // stops there.
            array.get(i).toggleNeedle();
        }

        Array<PhysicsActor> actors = this.worldScreen.getActors();
        for(int i = 0, n = actors.size; i < n; i++) {

            PhysicsActor actor = actors.get(i);
            // State 1 closes A gates and opens B gates, and state 0 does the reverse, so the two
            // kinds always move opposite ways.
            if(this.state == 1) {
                if(actor instanceof PoleAGate) {
                    ((PoleAGate)actor).startClosing(false);
                } else if(actor instanceof PoleBGate) {
                    ((PoleBGate)actor).startOpening(false);
                }
            } else {
                if(actor instanceof PoleAGate) {
                    ((PoleAGate)actor).startOpening(false);
                } else if(actor instanceof PoleBGate) {
                    ((PoleBGate)actor).startClosing(false);
                }
            }
        }

        PocongGame.soundPlayer.play("gate.ogg");
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        if(this.contactTimer > 0) {
            this.contactTimer -= delta;
            // Release happens only after the timer crosses zero. A body that stays on the switch
            // keeps renewing it, so it flips once per landing.
            if(this.contactTimer <= 0) {
                if(this.animating) {
                    this.animating = false;
                    this.switchImage.setY(0);
                }
            }
        }
    }

    public void toggleNeedle() {

        if(this.state == 0) {
            this.state = 1;
            this.needle.addAction(Actions.rotateTo(-45, 0.3f, Interpolation.elasticOut));
        } else {
            this.state = 0;
            this.needle.addAction(Actions.rotateTo(45, 0.3f, Interpolation.elasticOut));
        }
    }

    /**
     * The switch is removed by identity after addAll, so passing a whole group that includes this
     * switch does not link it to itself.
     */
    public void addLinks(Array<FlipFlop> array) {
        this.linked.addAll(array);
        this.linked.removeValue(this, true);
    }

    private boolean animating;

    public void checkContact(PhysicsActor actor) {

        // The timer is refreshed even for contacts rejected below, so a side touch also delays the
        // release.
        this.contactTimer = 0.1f;

        // only flips when landed on from above
        if(actor.velocity.y >= 0) return;
        // The actor's bottom must be within 20 units below the switch top. With top 100, a bottom
        // of 85 gives 15 and passes, while a bottom of 70 gives 30 and is ignored.
        if((getTop() - actor.getBottom()) > 20) return;

        if(!this.animating) {
            this.animating = true;
            flip();
        }
    }

}
