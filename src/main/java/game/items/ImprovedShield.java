/*
 * Shield subclass of type 8; Shield's constructor runs first with type 7, then this one overwrites
 * the type, sprite, icon path and name.
 */
package game.items;

import app.assets.PocongGame;

public class ImprovedShield extends Shield{
    public ImprovedShield(){
        itemType = 8;
        setSize(24, 26);
        setImage(PocongGame.createImage("shield_kw2"));
        texturePath = "out/shield_icon_kw2";
        displayName = PocongGame.localizer.getString(24);
        description = PocongGame.localizer.getString(1);
    }
}
