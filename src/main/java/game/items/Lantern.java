/*
 * Lantern item of type 2; lifetime is public, 15 here, and TriggeredLantern raises it to 25 and
 * uses it as its fuse.
 */
package game.items;

import app.assets.PocongGame;

public class Lantern extends Item{

    public int lifetime = 15;

    public Lantern(){
        super(2);
        setSize(24, 36);
        setImage(PocongGame.createImage("lantern"));
        imageShiftY = -5;
        texturePath = "out/lantern_icon";
        displayName = PocongGame.localizer.getString(3);
    }
}
