/*
 * Key item whose keyNumber picks one of three types, 13 to 15, with a matching sprite and icon;
 * all keys share name string 32.
 */
package game.items;

import app.assets.PocongGame;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class KeyItem extends Item{

    public KeyItem(int keyNumber){
        setSize(16, 45);

        Image image;
        if(keyNumber == 1){
            setItemType(13);
            image = PocongGame.createImage("key1");
            texturePath = "out/key1_icon";
        }

        else if(keyNumber == 2){
            setItemType(14);
            image = PocongGame.createImage("key2");
            texturePath = "out/key2_icon";
        }

        else {
            // Every number other than 1 or 2, including 0 and negatives, gives key 3 with type 15.
            setItemType(15);
            image = PocongGame.createImage("key3");
            texturePath = "out/key3_icon";
        }

        setImage(image);
        displayName = PocongGame.localizer.getString(32);
        description = PocongGame.localizer.getString(1);
    }
}
