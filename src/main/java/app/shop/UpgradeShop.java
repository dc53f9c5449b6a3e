/*
 * Coin shop for one-time upgrades. Each upgrade is offered only while its saved level is 0, and
 * buying one deducts its price and sets that level to 1. It builds its own backdrop and sign
 * before the base screen.
 */
package app.shop;

import app.assets.PocongGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class UpgradeShop extends ShopPanel {
    private Image upgradeSign;
    protected Texture background;

    public UpgradeShop(int discount) {
        super(discount);
    }

    @Override
    protected void onRefreshed() {
        // The table is placed 180 up and centred on the upgrade sign using its current width.
        itemTable.setY(180);
        itemTable.setX(upgradeSign.getX() + (upgradeSign.getWidth() - itemTable.getWidth()) / 2);
    }

    @Override
    protected void fillItems() {
        if (PocongGame.saveData.getWeaponLevel() == 0) {
            // The weapon upgrade costs 400 and gets a second icon through setOverrideIcon.
            ShopItem item = addItem(1, PocongGame.localizer.getString(12), "out/shop_pipe", 400);
            item.setOverrideIcon("out/shop_pipe2");
            item.setDescription(PocongGame.localizer.getString(14));
        }
        // Boots cost 300 and are shown only while the boots level is 0.
        if (PocongGame.saveData.getBootsLevel() == 0) {
            ShopItem item = addItem(2, PocongGame.localizer.getString(13), "out/shop_boot", 300);
            item.setDescription(PocongGame.localizer.getString(15));
        }
    }

    @Override
    protected boolean tryPurchase(ShopItem item) {
        // No inventory limit applies here, so every call deducts the final price and returns true.
        PocongGame.saveData.addCoins(-item.getFinalPrice());
        if (item.getItemId() == 1) {
            PocongGame.saveData.setWeaponLevel(1);
            PocongGame.logEvent("upgrade weapon");
        } else if (item.getItemId() == 2) {
            PocongGame.saveData.setBootsLevel(1);
            PocongGame.logEvent("upgrade boots");
        }
        return true;
    }

    @Override
    protected void initTable() {
        super.initTable();
        // Each cell gets 75 padding on the left and right, which spaces the upgrades apart across
        // the sign.
        itemTable.defaults().pad(0, 75, 0, 75);
    }

    @Override
    protected void buildScreen() {
        background = new Texture(Gdx.files.internal("bgs/level_bg.jpg"));
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(background), true, false, 10);
        addMainActor(upgradeSign = PocongGame.createImage("out/shop2"));
        centerHorizontally(upgradeSign);
        // The sign is moved 2 below zero after horizontal centring.
        upgradeSign.setY(-2);
        super.buildScreen();
    }

    @Override
    public void dispose() {
        background.dispose();
        super.dispose();
    }
}
