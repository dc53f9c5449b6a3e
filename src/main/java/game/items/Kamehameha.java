/*
 * Item of type 3 whose visual is a looping 12-frame-rate animation turned -90 degrees; power
 * defaults to 3 when the item is built through createItem.
 */
package game.items;

import app.assets.PocongGame;
import app.core.Animation;

public class Kamehameha extends Item{
    private int power;

    public Kamehameha(){
        this(3);
    }

    public int getPower() {
        return power;
    }

    /**
     * The item type stays 3 whatever power is passed; only getPower reflects it.
     */
    public Kamehameha(int power){
        super(3);

        this.power = power;

        setSize(32, 32);

        Animation effect = new Animation(PocongGame.findRegion("kame"), 60, 44);
        setEffect(effect);
        effect.setLooping(true);
        effect.setFrameRate(12);

        setRotation(-90);

        bodyOffsetX = -10;

        texturePath = "out/kame_icon";
        displayName = PocongGame.localizer.getString(6);
        description = PocongGame.localizer.getString(1);
    }
}
