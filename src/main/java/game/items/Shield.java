/*
 * Shield item of type 7 and base class of ImprovedShield, which reuses this constructor before
 * replacing the type, sprite and text.
 */
package game.items;

import app.assets.PocongGame;

public class Shield extends Item{
    public Shield(){
        super(7);
        setSize(24, 26);
        setImage(PocongGame.createImage("shield"));
        texturePath = "out/shield_icon";
        displayName = PocongGame.localizer.getString(20);
        description = PocongGame.localizer.getString(1);
    }
}
