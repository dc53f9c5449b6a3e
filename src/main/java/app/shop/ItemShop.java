/*
 * Coin shop whose purchases go into a size-limited inventory stored in the save data. buildScreen
 * creates the backdrop, shop sign, bag icon, full sign and inventory, then lets the base screen
 * build. fillItems lists items whose price rises with earlier purchases. A purchase succeeds only
 * while the saved item count is below the inventory's maximum; otherwise the full sign blinks.
 * Back or Escape first closes an open inventory or dialog, and only with nothing open notifies the
 * listener with event 1.
 */
package app.shop;

import app.assets.PocongGame;
import app.ui.dialog.BagIcon;
import app.event.ActionListener;
import game.level.Inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ItemShop extends ShopPanel {
    private Image shopSign, fullSign;
    protected Texture background;
    private BagIcon bagIcon;
    /**
     * Created in buildScreen; subclasses' tryPurchase reads its maximum for the capacity check.
     */
    protected Inventory inventory;

    public ItemShop(int discount) {
        super(discount);
    }

    @Override
    protected void onRefreshed() {
        super.onRefreshed();
        // The table is placed at y 80 and centred on the shop sign using the table's current
        // width.
        itemTable.setY(80);
        itemTable.setX(shopSign.getX() + (shopSign.getWidth() - itemTable.getWidth()) / 2);
    }

    protected ShopItem addItem(int inventoryItemId, String title, String iconFile, int defaultPrice, int secondPrice, int thirdPrice) {
        // The purchase count picks the price: 0 uses defaultPrice, 1 secondPrice, 2 or more thirdPrice.
        // From 3 the item is marked sold out. Food costs 25, then 50, then 100, then is sold out.
        int bought = PocongGame.saveData.getItemCount(inventoryItemId);
        int price = defaultPrice;
        if (bought == 1) {
            price = secondPrice;
        } else if (bought >= 2) {
            price = thirdPrice;
        }

        ShopItem shopItem = super.addItem(inventoryItemId, title, iconFile, price);
        if (bought >= 3) {
            shopItem.markSoldOut();
        }
        return shopItem;
    }

    @Override
    protected void fillItems() {
        // Example with the lantern below: it costs 25, then 30, then 40, and is sold out after
        // three purchases.
        addItem(1, PocongGame.localizer.getString(4), "out/food_icon", 25, 50, 100);
        addItem(2, PocongGame.localizer.getString(3), "out/lantern_icon", 25, 30, 40);
        addItem(3, PocongGame.localizer.getString(6), "out/kame_icon", 30, 50, 80);
        addItem(4, PocongGame.localizer.getString(9), "out/energy_drink_icon", 80, 120, 200);
        addItem(7, PocongGame.localizer.getString(20), "out/shield_icon", 45, 100, 150);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Keeps the bag counter equal to the saved item count, so it changes after each purchase.
        bagIcon.setCounter(PocongGame.saveData.getInventoryItems().length);
    }

    @Override
    protected boolean tryPurchase(ShopItem item) {
        // Example: with a maximum of 6 and 6 saved items, 6 > 6 is false, so no coins are taken
        // and only the full sign blinks.
        if (inventory.getMaxItems() > PocongGame.saveData.getInventoryItems().length) {
            PocongGame.saveData.addCoins(-item.getFinalPrice());
            PocongGame.saveData.addInventoryItem(item.getItemId());
            if (item.getItemId() == 1) {
                PocongGame.logEvent("buy_food");
            } else if (item.getItemId() == 4) {
                PocongGame.logEvent("buy_energy");
            } else if (item.getItemId() == 3) {
                PocongGame.logEvent("buy_kame");
            } else if (item.getItemId() == 2) {
                PocongGame.logEvent("buy_lantern");
            } else if (item.getItemId() == 5) {
                PocongGame.logEvent("buy_vanishing_potion");
            } else if (item.getItemId() == 7) {
                PocongGame.logEvent("buy_shield");
            }

            return true;
        } else {
            blinkFull();
            return false;
        }
    }

    private void closeInventory() {
        // Reverses openInventory: the inventory is removed first, then the backdrop.
        removeActor(inventory);
        detachActor(dialogBackdrop);
    }

    private void openInventory() {
        // The inventory shares the lazily made backdrop with purchase dialogs. The backdrop goes
        // on the main layer and the inventory on the front layer, and loadItems runs on every
        // opening.
        if (dialogBackdrop == null) {
            dialogBackdrop = new Actor();
            dialogBackdrop.setSize(getStageWidth(), getStageHeight());
        }
        addMainActor(dialogBackdrop);
        addFrontActor(inventory);
        center(inventory);
        inventory.loadItems();
    }

    protected void loadBackground() {
        background = new Texture(Gdx.files.internal("bgs/level_bg.jpg"));
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(background), true, false, 10);
    }

    protected void blinkFull() {
        // clearActions stops any running fade so a repeated failure restarts it. The sign fades in
        // over 0.3 s, while the delegate waits 2 s and then fades it out over 1 s.
        fullSign.clearActions();
        fullSign.addAction(Actions.alpha(1, .3f));
        DelegateAction hideAction = Actions.delay(2);
        hideAction.setAction(Actions.alpha(0, 1));
        hideAction.setActor(fullSign);
        fullSign.addAction(hideAction);
    }

    @Override
    public void dispose() {
        // background is set by loadBackground during buildScreen and is released here before the
        // base dispose.
        background.dispose();
        super.dispose();
    }

    @Override
    protected void buildScreen() {
        loadBackground();
        addMainActor(shopSign = PocongGame.createImage("out/shop1"));
        centerHorizontally(shopSign);
        addMainActor(bagIcon = new BagIcon());
        bagIcon.setPosition(getStageWidth() - bagIcon.getWidth() - 13, getStageHeight() - bagIcon.getHeight() - 5);
        bagIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openInventory();
            }
        });
        addMainActor(fullSign = PocongGame.createImage("out/full"));
        fullSign.setPosition(bagIcon.getX() - fullSign.getWidth(), bagIcon.getY() - fullSign.getHeight());
        // Alpha 0 keeps the sign invisible until blinkFull fades it in.
        fullSign.setColor(1, 1, 1, 0);

        // Built after bagIcon, which it takes. refresh and onRefreshed read these fields, so
        // they are set before super.buildScreen.
        inventory = new Inventory(bagIcon, getStageWidth(), getStageHeight());
        inventory.addListener(new ActionListener() {
            @Override
            protected void onAction(int eventId, Actor fromActor) {
                // event 1: the inventory asks to be closed
                if (eventId == 1) {
                    closeInventory();
                }
            }
        });
        inventory.lock();
        super.buildScreen();
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            // The innermost layer closes first. A purchase dialog that exists but is hidden, such
            // as behind IapShop's info panel, swallows the key without closing.
            if (inventory != null && inventory.hasParent()) {
                closeInventory();
                return true;
            } else if (purchaseDialog != null) {
                if (purchaseDialog.isVisible())
                    closeDialog();
                return true;
            }
            // Reached only with no inventory or dialog open; the key is always consumed.
            notifyListener(1);
            PocongGame.soundPlayer.play("button.ogg");
            return true;
        }
        return super.keyDown(keycode);
    }
}
