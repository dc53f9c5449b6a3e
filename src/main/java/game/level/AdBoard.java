/*
 * Builds a billboard actor whose picture is chosen by its index, so index 2 loads ad_board2. It
 * ignores collisions and has the held and pressed flags on from construction.
 */
package game.level;

import com.badlogic.gdx.graphics.OrthographicCamera;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

/**
 * A billboard (map object "ads"); boards are numbered in load order and each shows its own
 * picture, ad_board0, ad_board1, ... It touches nothing.
 */
public class AdBoard extends PhysicsActor {

    public AdBoard(int index, OrthographicCamera camera) {
        this.ignoreCollision = true;
        setHeld(true);
        setPressed(true);
        setImage(PocongGame.createImage("ad_board" + index));
    }
}
