/*
 * An Item built with kind 16, shown as a 40x32 cat doll image, with a localized name and
 * description.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.PocongGame;
import game.items.Item;

public class CatDoll extends Item
{
	public CatDoll()
	{
		super(16);
		setSize(40, 32);
		
		Image image = PocongGame.createImage("cat_doll");
		this.texturePath = "out/cat_doll";
		setImage(image);
		this.displayName = PocongGame.localizer.getString(33);
		this.description = PocongGame.localizer.getString(1);
	}
}
