/*
 * Gem item whose color 1, 2 or 3 selects item type 9, 10 or 11 and the matching sprite and icon. A
 * looping shine animation plays on top, and every color shares the same name and description
 * strings.
 */
package game.items;

import app.assets.PocongGame;
import app.core.Animation;

public class Gem extends Item{
    private String textureName;

    /**
     * Any other color leaves the type at 0 and textureName null.
     */
    public Gem(int color){
        if(color == 1){
            setItemType(9);
            textureName = "gem1";
            texturePath = "out/gem1_icon";
        }

        else if(color == 2){
            setItemType(10);
            textureName = "gem2";
            texturePath = "out/gem2_icon";
        }

        else if(color == 3){
            setItemType(11);
            textureName = "gem3";
            texturePath = "out/gem3_icon";
        }

        setSize(24, 26);

        setupSprite();
    }

    private void setupSprite(){
        setImage(PocongGame.createImage(textureName));
        displayName = PocongGame.localizer.getString(26);
        description = PocongGame.localizer.getString(1);

        Animation effect = new Animation(PocongGame.findRegion("gem_shine"), 38, 38);
        setEffect(effect);
        effect.setFrameRate(6);
        // Plays the four shine frames once, then holds frame 3 for six more steps before the loop
        // restarts.
        effect.play(new int[]{0, 1, 2, 3, 3, 3, 3, 3, 3}, true);
    }

    public String getTextureName() {
        return textureName;
    }
}
