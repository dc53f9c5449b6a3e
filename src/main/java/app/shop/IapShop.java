/*
 * Shows real-money store products as shop items and hands the actual sale to a listener. The
 * static addSku registers products and keeps them in a fixed display order. fillItems turns each
 * product into an IapItem and skips those the save data rules out. Choosing buy in an IapItemView
 * records the SKU and fires event 1000, so the listener reads getPurchasedSku and completes the
 * sale itself. For the sword, an info panel can also offer a video button, which fires event 1001
 * to the listener.
 */
package app.shop;

import app.assets.PocongGame;
import app.assets.TextButton2;
import app.core.UiUtils;
import app.event.ActionListener;
import app.event.GameEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.Date;
import java.util.Iterator;

public class IapShop extends ItemShop {

    /**
     * Holds one store product as passed to addSku; price is kept as display text, not as a number
     * of coins.
     */
    private static class Sku {
        String skuId, price, name, description;
    }

    /**
     * Shared by all IapShop instances and rebuilt on every addSku call; fillItems reads it to
     * build the item tiles.
     */
    public static Array<Sku> skus = new Array<>();

    /**
     * Set by tryPurchase just before event 1000 so the listener can fetch it; it keeps the last
     * clicked SKU until another purchase replaces it.
     */
    private String purchasedSku;
    /**
     * Non-null only while the info panel is shown; closeInfo detaches it and sets it back to null.
     */
    private PopupFrame infoPanel;

    public IapShop() {
        super(0);
    }

    public static void addSku(String skuId, String price, String name, String description) {
        Sku sku = new Sku();

        sku.skuId = skuId;
        sku.price = price;
        sku.name = name;
        sku.description = description;
        skus.add(sku);
        // The new SKU is appended first, then the list is copied and rebuilt from the order below.
        // Ids not in that order are dropped. For a repeated id only the first registered copy
        // survives, because the inner loop breaks on its first match. Example: adding
        // sku_coins_5000 and then sku_sword gives the order sword, coins_5000.
        Array<Sku> temp=new Array<>();
        temp.addAll(skus);
        skus.clear();

        // keep only known SKUs, in display order
        String[] order = {"sku_sword", "sku_bag_1", "sku_coins_2500", "sku_coins_5000"};
        for (int i = 0; i < order.length; i++) {
            for (int j = 0; j < temp.size; j++) {
                if (temp.get(j).skuId.equals(order[i])) {
                    skus.add(temp.get(j));
                    break;
                }
            }
        }
    }

    @Override
    protected void loadBackground() {
        background = new Texture(Gdx.files.internal("bgs/level_bg3.jpg"));
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackgroundActor(new Image(background), true, false, 10);
    }

    @Override
    protected void fillItems() {
        Sku sku;
        // The raw Iterator returns Object, hence the cast to Sku below.
        Iterator iterator = skus.iterator();
        while (iterator.hasNext()) {
            sku = (Sku) iterator.next();

            // The sword is skipped once the weapon level is 2 or any sword bonus exists; the bag
            // is skipped once the bag level is 1.
            if ((sku.skuId.equals("sku_sword") && (PocongGame.saveData.getWeaponLevel() == 2 || PocongGame.saveData.getSwordBonus() > 0))
                    || (sku.skuId.equals("sku_bag_1") && PocongGame.saveData.getBagLevel() == 1))
                continue;

            IapItem item = new IapItem(sku.skuId, sku.description, sku.price, sku.name);
            itemTable.add(item);
            item.addListener(itemClickListener);
            // The note is set after the tile is built because only IapItemView reads it. That view
            // is created later, when the item is chosen, so the note still shows in the dialog.
            if (item.sku.equals("sku_sword")) {
                item.note = PocongGame.localizer.getString(42);
            } else if (item.sku.equals("sku_bag_1")) {
                item.note = PocongGame.localizer.getString(45);
            }
        }
    }

    @Override
    protected boolean tryPurchase(ShopItem item) {
        // The cast assumes every item reaching here came from fillItems, which adds only IapItems.
        IapItem item2 = (IapItem) item;
        PocongGame.logEvent("IAP_click_purchase_" + item2.sku);
        purchasedSku = item2.sku;
        // event 1000: purchase request for purchasedSku
        notifyListener(1000);
        // Returning false means the dialog's buy branch plays no cash sound and skips refresh; the
        // sale is finished by whoever handles event 1000.
        return false;
    }

    @Override
    protected void showPurchaseDialog(final ShopItem item) {
        // The backdrop is created once at stage size and reused; it is added under each new
        // dialog.
        if (dialogBackdrop == null) {
            dialogBackdrop = new Actor();
            dialogBackdrop.setSize(getStageWidth(), getStageHeight());
        }
        addMainActor(dialogBackdrop);
        addMainActor(purchaseDialog = new IapItemView(item));
        purchaseDialog.addListener(new ActionListener() {
            @Override
            protected void onAction(int eventId, Actor fromActor) {
                // 2: cancel, 1: buy, 1001: show info
                if (eventId == 2) {
                    closeDialog();
                } else if (eventId == 1) {
                    closeDialog();
                    // With this class's tryPurchase the result is false, so this branch just
                    // closes the dialog after event 1000 has been sent.
                    if (tryPurchase(item)) {
                        PocongGame.soundPlayer.play("cash.mp3");
                        refresh();
                    }
                } else if (eventId == 1001) {
                    showInfo();
                }
            }

        });
        center(purchaseDialog);
    }

    /**
     * Undoes showInfo: it removes the panel and makes the hidden purchase dialog visible again.
     */
    private void closeInfo() {
        detachActor(infoPanel);
        if (purchaseDialog != null)
            purchaseDialog.setVisible(true);
        infoPanel = null;
    }

    private void showInfo() {
        // The dialog is hidden rather than closed so closeInfo can bring it back as it was.
        purchaseDialog.setVisible(false);
        addMainActor(infoPanel = new PopupFrame());
        center(infoPanel);
        infoPanel.addListener(new ActionListener() {
            @Override
            protected void onAction(int eventId, Actor fromActor) {
                if (eventId == 1) {
                    closeInfo();
                }
            }
        });

        // The video offer appears when today's day of the month differs from the saved sword
        // borrow day. Example: saved 14 and today 15 gives text 47 plus the video button. On a
        // match, one of two texts is picked at random and no button is added.
        boolean showAd = false;
        String text;
        if (new Date().getDate() != PocongGame.saveData.getSwordBorrowDay()) {
            text = PocongGame.localizer.getString(47);
            showAd = true;
        } else {
            text = MathUtils.randomBoolean() ? PocongGame.localizer.getString(48) : PocongGame.localizer.getString(49);
        }
        Label label = UiUtils.createWrappedLabel(text, PocongGame.font28, new Color(0,0,0,1), 330);
        infoPanel.addActor(label);
        // Position comes from purchaseDialog's size: the label sits 60 below the top of that
        // height and is centred within its width.
        label.setY(purchaseDialog.getHeight() - label.getHeight() - 60);
        label.setX((purchaseDialog.getWidth() - label.getWidth()) / 2);

        if (showAd) {
            Actor videoIcon = PocongGame.createImageButton("out/video_icon2");
            infoPanel.addActor(videoIcon);

            videoIcon.setX((purchaseDialog.getWidth() - videoIcon.getWidth()) / 2);
            videoIcon.setY(40);

            videoIcon.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // This sends 1001 to the shop's own listener, whereas a 1001 from the dialog
                    // only opens this panel.
                    notifyListener(1001);
                }
            });
        }
    }

    public String getPurchasedSku() {
        return purchasedSku;
    }

    @Override
    protected void buildScreen() {
        super.buildScreen();
        // This shop's purchases never touch coins, so the coin display is hidden once the base
        // screen has been built.
        coinDisplay.setVisible(false);
    }

    private static class IapItem extends ShopItem {
        public String sku, priceText, note;

        public IapItem(String sku, String description, String price, String title) {
            super(0, description, 0, title, 0, 150);
            this.sku = sku;
            priceText = price;
            // The base tile's price tag is hidden and a store-style tag is added in its place.
            // priceLabel is removed and re-added so it is drawn above the new tag.
            priceTag.setVisible(false);
            addActor(priceTag = PocongGame.createImage("out/shop_price_tag_iap"));
            priceTag.setX((getWidth() - priceTag.getWidth()) / 2);
            priceTag.setY(-20);
            priceLabel.remove();
            addActor(priceLabel);
            priceLabel.setText(priceText);
            // The label is squeezed horizontally to 0.65; pack runs after the scale change so the
            // centring on the next line uses the scaled width.
            priceLabel.setFontScaleX(.65f);
            priceLabel.pack();
            priceLabel.setX(priceTag.getX() + (priceTag.getWidth() - priceLabel.getWidth()) / 2);
        }

    }

    private static class IapItemView extends PurchaseDialog {
        public IapItemView(final ShopItem item) {
            super(item);
            // Images taller than 120 are placed 105 below the dialog top, and the title is raised
            // 30 to clear them.
            if (itemImage.getHeight() > 120) {
                itemImage.setY(getHeight() - itemImage.getHeight() - 105);
                titleLabel.moveBy(0, 30);
            }

            final IapItem iapItem = (IapItem) item;
            priceTagImage.setVisible(false);
            // Same tag swap as in IapItem, placed 20 below the item image; the label is re-added
            // so it draws on top.
            addActor(priceTagImage = PocongGame.createImage("out/shop_price_tag_iap"));
            priceTagImage.setX(itemImage.getX() + (itemImage.getWidth() - priceTagImage.getWidth()) / 2);
            priceTagImage.setY(itemImage.getY() - 20);
            priceLabel.remove();
            addActor(priceLabel);
            priceLabel.setText(iapItem.priceText);
            priceLabel.setFontScaleX(.65f);
            priceLabel.pack();
            priceLabel.setX(priceTagImage.getX() + (priceTagImage.getWidth() - priceLabel.getWidth()) / 2);
            priceLabel.setY(priceTagImage.getY());

            String note = iapItem.note;
            if (note != null) {
                // The note is shown at 0.8 scale, centred, 30 below the title.
                Label label2 = UiUtils.createLabel(note, PocongGame.font30, new Color(756617727));
                label2.setFontScale(.8f);
                label2.pack();
                addActor(label2);
                label2.setX((getWidth() - label2.getWidth()) / 2);
                label2.setY(titleLabel.getY() - 30);
            }

            // The info button appears only while the sword can still be bought and
            // PocongGame.isReady is set. The buy button moves right to make room at x 40.
            if (PocongGame.saveData.getWeaponLevel() < 2 && iapItem.sku.equals("sku_sword") && PocongGame.isReady && PocongGame.saveData.getSwordBonus() == 0) {
                // The buy button is pinned 60 from the right edge.
                actionButton.setX(getWidth() - actionButton.getWidth() - 60);
                TextButton2 infoButton = new TextButton2(PocongGame.localizer.getString(46));
                infoButton.setY(40);
                infoButton.setX(40);
                addActor(infoButton);
                infoButton.setTouchable(Touchable.enabled);
                infoButton.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Fired on the dialog itself, so the ActionListener set in
                        // showPurchaseDialog receives 1001 and calls showInfo.
                        fire(new GameEvent(1001));
                    }
                });
            }
        }
    }
}
