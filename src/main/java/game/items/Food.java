/*
 * Food item of type 1, made by createItem for id 1, with its own sprite, icon and localized text.
 */
package game.items;

import app.assets.PocongGame;

public class Food extends Item{
    public Food(){
        super(1);
        setSize(24, 32);
        setImage(PocongGame.createImage("food"));
        texturePath = "out/food_icon";
        displayName = PocongGame.localizer.getString(4);
        description = PocongGame.localizer.getString(5);
    }
}
