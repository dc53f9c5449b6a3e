/*
 * A Gate with a plain lock box and no lock level. The closed height is 48, and layoutParts keeps
 * the box positioned below the gate body.
 */
package game.level;

import app.assets.PocongGame;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SimpleLockedGate extends Gate {

    private final Image lockBox;

    public SimpleLockedGate(float openHeight, boolean closed) {

        super(openHeight, closed);
        this.lockBox = PocongGame.createImage("gate_lock_box2");
        addActor(this.lockBox);
        lockBox.setX(-lockBox.getWidth() / 2);

        // Layout runs again now that lockBox exists.
        layoutParts();
    }

    @Override
    protected void initPole() {

        this.closedHeight = 48;
    }

    @Override
    protected void layoutParts() {
        super.layoutParts();

        // The box sits 5 units below −height/2.
        this.lockBox.setY(-getHeight() / 2 - 5);
    }
}
