/*
 * Energy drink item of type 4, made by createItem for id 4; the constructor only sets its size,
 * sprite, icon path and localized text.
 */
package game.items;

import app.assets.PocongGame;

public class EnergyDrink extends Item{
    public EnergyDrink(){
        super(4);
        setSize(18, 20);
        setImage(PocongGame.createImage("energy_drink"));
        texturePath = "out/energy_drink_icon";
        displayName = PocongGame.localizer.getString(9);
        description = PocongGame.localizer.getString(10);
    }
}
