/*
 * A second item shop that keeps ItemShop's inventory-limited buying but uses a different backdrop
 * and offers three other items. Each item's price rises with the number already bought.
 */
package app.shop;

import app.assets.PocongGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ExtendedShop extends ItemShop {

    public ExtendedShop(int discount) {
        super(discount);
    }
    @Override
    protected void loadBackground() {
        background = new Texture(Gdx.files.internal("bgs/level_bg3.jpg"));
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(background), true, false, 10);
    }
    @Override
    protected void fillItems() {
        // Item id 5 costs 30 the first time, 60 the second time and 120 after that. Once three
        // have been bought, ItemShop.addItem marks it sold out.
        addItem(5, PocongGame.localizer.getString(16), "out/vanishing_potion_icon", 30, 60, 120);
        addItem(8, PocongGame.localizer.getString(24), "out/shield_icon_kw2", 20, 50, 75);
        addItem(6, PocongGame.localizer.getString(18),"out/mini_compo_icon", 100, 140, 200);
    }

    @Override
    protected boolean tryPurchase(ShopItem item) {
        // A purchase goes through only while the saved inventory holds fewer items than the
        // inventory's maximum. The coin debit and the new item are both written to the save data.
        if (inventory.getMaxItems() > PocongGame.saveData.getInventoryItems().length) {
            PocongGame.saveData.addCoins(-item.getFinalPrice());
            PocongGame.saveData.addInventoryItem(item.getItemId());
            if(item.getItemId()==5) {
                PocongGame.logEvent("buy_vanishing_potion");
            } else if(item.getItemId()==6) {
                PocongGame.logEvent("buy_mini_compo");
            }

            return true;
        } else {
            blinkFull();
            return false;
        }
    }
}
