/*
 * A Gate with a lock badge. Lock levels 1 and 2 get their own images and any other value gets the
 * third. Closing hides the lock image, and layoutParts keeps the box and lock below the gate body.
 */
package game.level;

import app.assets.PocongGame;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LockedGate extends Gate {

    private int lockLevel;
    private final Image lockImage;
    private final Image lockBox;

    public LockedGate(float openHeight, int lockLevel, boolean closed) {

        super(openHeight, closed);

        this.lockLevel = lockLevel;

        this.lockBox = PocongGame.createImage("gate_lock_box");
        addActor(this.lockBox);
        lockBox.setX(-lockBox.getWidth() / 2);

        if(lockLevel == 1) this.lockImage = PocongGame.createImage("gate_lock1");
        else if(lockLevel == 2) this.lockImage = PocongGame.createImage("gate_lock2");
        else this.lockImage = PocongGame.createImage("gate_lock3");

        addActor(this.lockImage);
        lockImage.setX(-lockImage.getWidth() / 2);
        
        // Layout runs again here because both images now exist and their positions depend on the
        // gate's height.
        layoutParts();
    }

    @Override
    protected void initPole() {

        this.closedHeight = 48;
    }

    @Override
    public void close() {
        super.close();
        // Only the lock image is hidden; the lock box stays visible on a closed gate.
        this.lockImage.setVisible(false);
    }

    @Override
    protected void layoutParts() {
        super.layoutParts();

        this.lockBox.setY(-getHeight() / 2 - 5);
        // The lock sits 10 units above the bottom of its box.
        this.lockImage.setY(this.lockBox.getY() + 10);
    }

    public int getLockLevel() {

        return this.lockLevel;
    }
}
