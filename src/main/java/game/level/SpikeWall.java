/*
 * A spike column of the given height. It stacks 64-unit mid tiles and caps them with a top tile.
 * With flip set, it builds downward from the top edge with a mirrored cap, otherwise upward from
 * the bottom.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SpikeWall extends PhysicsActor {
    
    public SpikeWall(float height, boolean flip) {

        setSize(54, height);

        this.ignoreCollision = true;
        this.setHeld(true);

        Image image = null;

        // The cast applies to height before the integer division, and one tile is left for the
        // cap. Height 300 gives 300/64 = 4, minus 1, so 3 mid tiles. The cap is placed from the
        // last mid tile, so the height must be at least 128.
        int len = (int) height / 64 - 1;
        
        if(!flip) {

            for(int i = 0; i < len; i++) {

                image = PocongGame.createImage("spike_mid");
                addActor(image);
                // The integer division gives 54/3 = 18, so the x offset is −36.
                image.setX(-54 / 3 * 2f);
                // Tiles stack upward from the bottom edge, 64 apart and lowered 3 units.
                image.setY(-getHeight() / 2 + (i * 64) - 3);
            }

            Image img2 = PocongGame.createImage("spike_top");
            addActor(img2);
            img2.setX(-54 / 3 * 2f);
            // The cap overlaps the last mid tile by 5 units.
            img2.setY(image.getTop() - 2 - 3);
            return;
        }

        for(int i = 0; i < len; i++) {

            image = PocongGame.createImage("spike_mid");
            addActor(image);
            image.setX(-54 / 3 * 2f);
            // Tiles hang down from the top edge, 64 apart.
            image.setY(getHeight() / 2 - (i * 64) - image.getHeight());
        }

        Image img2 = PocongGame.createImage("spike_top");
        // The cap is mirrored around its vertical centre so it points down while keeping its
        // position box.
        img2.setOriginY(img2.getHeight() / 2);
        img2.setScaleY(-1);
        addActor(img2);
        img2.setX(-54 / 3 * 2f);
        img2.setY(image.getY() - img2.getHeight() + 2);
        this.children.setTransform(true);
    }
}
