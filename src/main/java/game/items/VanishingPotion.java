/*
 * Vanishing potion item of type 5, built by createItem for id 5; it reuses description string 10,
 * the same one EnergyDrink shows.
 */
package game.items;

import app.assets.PocongGame;

public class VanishingPotion extends Item{
    public VanishingPotion(){
        super(5);
        setSize(18, 26);
        setImage(PocongGame.createImage("vanishing_potion"));
        texturePath = "out/vanishing_potion_icon";
        displayName = PocongGame.localizer.getString(16);
        description = PocongGame.localizer.getString(10);
    }
}
