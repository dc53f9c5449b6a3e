/*
 * Mask item whose level selects type 17 for level 1 and type 18 for any other value; both levels
 * share the same sprite, icon and text.
 */
package game.items;

import app.assets.PocongGame;

public class Mask extends Item{
    public Mask(int level){
        if(level == 1){
            setItemType(17);
        } else {
            setItemType(18);
        }

        setSize(36, 32);
        setImage(PocongGame.createImage("mask"));
        texturePath = "out/mask_icon";
        displayName = PocongGame.localizer.getString(34);
        description = PocongGame.localizer.getString(1);

    }
}
