/*
 * Base screen for a coin shop: a subclass fills a table with ShopItem tiles, and tapping a tile
 * opens a PurchaseDialog over a touch-blocking backdrop. buildScreen places the coin counter,
 * creates the table and calls refresh, which rereads the coin balance and rebuilds all tiles
 * through fillItems and addItem. A confirmed purchase closes the dialog, asks the subclass's
 * tryPurchase, and on success plays a sound and refreshes so prices, tags and coins reflect the
 * new balance. initTable must run before refresh, since refresh clears and fills itemTable.
 */
package app.shop;

import app.assets.PocongGame;
import app.assets.TextButton2;
import app.core.BaseScreen;
import app.core.UiUtils;
import app.ui.dialog.CoinCounter;

import app.event.ActionListener;
import app.event.GameEvent;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public abstract class ShopPanel extends BaseScreen {
   protected CoinCounter coinDisplay;
   protected Table itemTable;
   protected Actor dialogBackdrop;
   protected PurchaseDialog purchaseDialog;
   /**
    * Shared by every tile; the cast relies on ShopItem's capture listener retargeting events to
    * the tile, since a click usually lands on one of its child images or labels.
    */
   protected ClickListener itemClickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         ShopPanel.ShopItem target = (ShopPanel.ShopItem)event.getTarget();
         ShopPanel.this.showPurchaseDialog(target);
      }
   };
   /**
    * Percent taken off every item's regular price; passed to each ShopItem built by addItem.
    */
   public int discount;

   public ShopPanel(int discount) {
      this.discount = discount;
   }

   protected abstract boolean tryPurchase(ShopPanel.ShopItem item);

   protected abstract void fillItems();

   /**
    * Meant to be called from fillItems: builds a tile with this panel's discount, wires the shared
    * click listener and appends it to the table, returning it so callers can set a description,
    * override icon or sold-out state.
    */
   protected ShopItem addItem(int itemId, String name, String icon, int regularPrice) {
      ShopItem item = new ShopItem(itemId, name, regularPrice, icon, this.discount);
      item.addListener(this.itemClickListener);
      this.itemTable.add(item);
      return item;
   }

   /**
    * Hook run at the end of each refresh, after the table is packed and added; empty by default.
    */
   protected void onRefreshed() {
   }

   protected void initTable() {
      this.itemTable = new Table();
   }

   /**
    * The backdrop is detached but kept for the next dialog; only the dialog reference is cleared.
    */
   protected void closeDialog() {
      this.detachActor(this.dialogBackdrop);
      this.detachActor(this.purchaseDialog);
      this.purchaseDialog = null;
   }

   protected void showPurchaseDialog(final ShopPanel.ShopItem item) {
      // The backdrop is an empty actor the size of the stage, created once; added before the
      // dialog, it sits beneath it and catches touches outside the dialog so tiles underneath
      // cannot be tapped.
      if (this.dialogBackdrop == null) {
         this.dialogBackdrop = new Actor();
         this.dialogBackdrop.setSize(this.getStageWidth(), this.getStageHeight());
      }

      this.addMainActor(this.dialogBackdrop);
      this.addMainActor(this.purchaseDialog = new PurchaseDialog(item));
      this.purchaseDialog.addListener(new ActionListener() {
         @Override
         protected void onAction(int eventId, Actor actor) {
            // The dialog fires id 2 from its close button and id 1 from its buy button; the dialog
            // is closed before tryPurchase in either case, and only a successful purchase plays
            // the sound and rebuilds the shop.
            if (eventId == 2) {
               ShopPanel.this.closeDialog();
            } else if (eventId == 1) {
               ShopPanel.this.closeDialog();
               if (ShopPanel.this.tryPurchase(item)) {
                  PocongGame.soundPlayer.play("cash.mp3");
                  ShopPanel.this.refresh();
               }
            }

         }
      });
      this.center(this.purchaseDialog);
   }

   protected void refresh() {
      // Clearing before fillItems keeps tiles from piling up across refreshes; each new tile reads
      // the current coin balance when built, so its tag matches it, and pack sizes the table to
      // its new contents.
      this.coinDisplay.setValue(PocongGame.saveData.getCoins());
      this.itemTable.clear();
      this.fillItems();
      this.itemTable.pack();
      this.addMainActor(this.itemTable);
      this.onRefreshed();
   }

   @Override
   protected void buildScreen() {
      // The coin counter is centred horizontally, 6 units below the stage top; it must exist
      // before refresh, which sets its value.
      this.addFrontActor(this.coinDisplay = new CoinCounter("coin_icon", 150.0F));
      this.centerHorizontally(this.coinDisplay);
      this.coinDisplay.setY(this.getStageHeight() - this.coinDisplay.getHeight() - 6.0F);
      this.initTable();
      this.refresh();
      Actor backButton = PocongGame.createImageButton("out/back_btn");
      this.addFrontActor(backButton);
      backButton.setX(20.0F);
      backButton.setY(this.getStageHeight() - backButton.getHeight() - 10.0F);
      backButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Same notification and sound as the BACK/ESCAPE path in keyDown.
            ShopPanel.this.notifyListener(1);
            PocongGame.soundPlayer.play("button.ogg");
         }
      });
   }

   @Override
   public boolean keyDown(int keycode) {
      // Android BACK and ESCAPE act like the back button; other keys go to the base screen.
      if (keycode != Keys.BACK && keycode != Keys.ESCAPE) {
         return super.keyDown(keycode);
      } else {
         this.notifyListener(1);
         PocongGame.soundPlayer.play("button.ogg");
         return true;
      }
   }

   /**
    * Modal card for one item: image, optional description, price tag, title and close button on a
    * 450 by 370 nine-patch, plus a buy button only when the player can afford the final price, so
    * an unaffordable item can only be dismissed.
    */
   protected static class PurchaseDialog extends Group {
      private ShopPanel.ShopItem item;
      protected Image itemImage;
      protected Image priceTagImage;
      protected final Label priceLabel;
      protected final Label titleLabel;
      protected TextButton2 actionButton;

      public PurchaseDialog(ShopPanel.ShopItem item) {
         NinePatch patch = new NinePatch(PocongGame.findRegion("out/ivt_bg"), 47, 47, 47, 47);
         Image bg = new Image(patch);
         bg.setSize(450.0F, 370.0F);
         this.setSize(bg.getWidth(), bg.getHeight());
         this.addActor(bg);
         bg.setX((this.getWidth() - bg.getWidth()) / 2.0F);
         this.setTouchable(Touchable.childrenOnly);
         this.setTransform(false);
         this.item = item;
         this.addActor(this.itemImage = PocongGame.createImage(item.getIcon()));
         this.itemImage.setX((this.getWidth() - this.itemImage.getWidth()) / 2.0F);
         // The image sits 150 below the top, or 30 units higher when a description exists, leaving
         // room for the subtitle placed at y 100.
         this.itemImage.setY(this.getHeight() - this.itemImage.getHeight() - 150.0F);
         if (item.getDescription() != null) {
            this.itemImage.setY(this.getHeight() - this.itemImage.getHeight() - 120.0F);
            this.addSubtitle(item.getDescription());
         }

         int price = item.getFinalPrice();
         // The tag variant is picked by comparing the final price to the current coin balance; an
         // equal balance counts as affordable.
         if (price <= PocongGame.saveData.getCoins()) {
            this.priceTagImage = PocongGame.createImage("out/shop_price_tag");
         } else {
            this.priceTagImage = PocongGame.createImage("out/shop_price_tag_nocoins");
         }

         this.addActor(this.priceTagImage);
         this.priceTagImage.setX(this.itemImage.getX() + (this.itemImage.getWidth() - this.priceTagImage.getWidth()) / 2.0F);
         this.priceTagImage.setY(this.itemImage.getY() - 20.0F);
         this.priceLabel = UiUtils.createLabel("" + price, PocongGame.font20, new Color(756617727));
         this.addActor(this.priceLabel);
         // Price text is right-aligned inside the tag with a 10-unit inset.
         this.priceLabel.setX(this.priceTagImage.getRight() - this.priceLabel.getWidth() - 10.0F);
         this.priceLabel.setY(this.priceTagImage.getY());
         this.titleLabel = UiUtils.createLabel(item.getItemName(), PocongGame.font40, new Color(792277247));
         this.addActor(this.titleLabel);
         this.titleLabel.setX((this.getWidth() - this.titleLabel.getWidth()) / 2.0F);
         this.titleLabel.setY(this.getHeight() - this.titleLabel.getHeight() - 60.0F);
         Actor closeButton = PocongGame.createImageButton("out/ivt_close_btn");
         this.addActor(closeButton);
         // The close button's centre sits 20 units in from the background's top-right corner.
         closeButton.setX(bg.getRight() - closeButton.getWidth() / 2.0F - 20.0F);
         closeButton.setY(bg.getTop() - closeButton.getHeight() / 2.0F - 20.0F);
         closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               PurchaseDialog.this.fire(new GameEvent(2));
            }
         });
         // Same affordability test as the tag, with the balance read again here.
         if (item.getFinalPrice() <= PocongGame.saveData.getCoins()) {
            this.actionButton = new TextButton2(PocongGame.localizer.getString(11));
            this.actionButton.setY(40.0F);
            this.actionButton.setX((this.getWidth() - this.actionButton.getWidth()) / 2.0F);
            this.addActor(this.actionButton);
            this.actionButton.setTouchable(Touchable.enabled);
            this.actionButton.addListener(new ClickListener() {
               @Override
               public void clicked(InputEvent event, float x, float y) {
                  PurchaseDialog.this.fire(new GameEvent(1));
               }
            });
         }

      }

      private void addSubtitle(String subtitle) {
         Label label = UiUtils.createLabel(subtitle, PocongGame.font30, new Color(792277247));
         this.addActor(label);
         label.setX((this.getWidth() - label.getWidth()) / 2.0F);
         label.setY(100.0F);
      }
   }

   /**
    * Shop tile of fixed height 80 holding an optional icon, a touch highlight and a price tag
    * whose variant depends on affordability and discount; a discounted tile also shows the regular
    * price with a strip image over it.
    */
   protected static class ShopItem extends Group {
      private String overrideIcon = null;
      private Image highlight = PocongGame.createImage("out/shop_item_hilite");
      private String description = null;
      private int discountPercent;
      private int finalPrice;
      private int itemId;
      private String itemName;
      private String iconPath;
      private Image iconImage;
      protected Image priceTag;
      protected Label priceLabel;

      public ShopItem(int itemId, String name, int regularPrice, String imagePath, int discountPercent) {
         this(itemId, name, regularPrice, imagePath, discountPercent, 100.0F);
      }

      public String getDescription() {
         return this.description;
      }

      /**
       * The override, when set, replaces the icon shown in the purchase dialog; the tile's own
       * icon image still comes from iconPath.
       */
      public String getIcon() {
         return this.overrideIcon != null ? this.overrideIcon : this.iconPath;
      }

      public String getItemName() {
         return this.itemName;
      }

      public int getFinalPrice() {
         return this.finalPrice;
      }

      public int getItemId() {
         return this.itemId;
      }

      public void setOverrideIcon(String path) {
         this.overrideIcon = path;
      }

      public void setDescription(String description) {
         this.description = description;
      }

      /**
       * Makes the tile untappable, hides icon and price, and swaps the existing tag's drawable to
       * the sold-out region rather than adding a new actor.
       */
      public void markSoldOut() {
         this.setTouchable(Touchable.disabled);
         this.iconImage.setVisible(false);
         this.priceLabel.setVisible(false);
         this.priceTag.setDrawable(new TextureRegionDrawable(PocongGame.findRegion("out/shop_price_tag_sold_out")));
      }

      public ShopItem(int itemId, String name, int regularPrice, String imagePath, int discountPercent, float wide) {
         this.setSize(wide, 80.0F);
         this.discountPercent = discountPercent;
         // The discount is truncated toward zero before subtracting: regular 250 at 15 percent
         // gives 250*15/100 = 37.5, cut to 37, so the final price is 213; 0 percent leaves the
         // price unchanged.
         this.finalPrice = regularPrice - (int)((float)regularPrice * discountPercent / 100.0F);
         this.itemId = itemId;
         this.itemName = name;
         this.setTransform(false);
         this.iconPath = imagePath;
         this.addActor(this.highlight);
         this.highlight.setX((this.getWidth() - this.highlight.getWidth()) / 2.0F);
         // The highlight starts hidden and is shown only while a touch is held on the tile.
         this.highlight.setY(-20.0F);
         this.highlight.setVisible(false);
         if (imagePath != null) {
            this.iconImage = PocongGame.createImage(imagePath);
            this.addActor(this.iconImage);
            this.iconImage.setX((this.getWidth() - this.iconImage.getWidth()) / 2.0F);
         }

         if (this.finalPrice <= PocongGame.saveData.getCoins()) {
            // Four tag graphics: affordable or not, each in a plain and a discount variant.
            this.priceTag = PocongGame.createImage(discountPercent > 0 ? "out/shop_price_tag2" : "out/shop_price_tag");
         } else {
            this.priceTag = PocongGame.createImage(discountPercent > 0 ? "out/shop_price_tag_nocoins2" : "out/shop_price_tag_nocoins");
         }

         this.addActor(this.priceTag);
         this.priceTag.setX((this.getWidth() - this.priceTag.getWidth()) / 2.0F);
         this.priceTag.setY(-20.0F);
         this.addActor(this.priceLabel = UiUtils.createLabel(this.finalPrice + "", PocongGame.font20, new Color(756617727)));
         this.priceLabel.setX(this.priceTag.getRight() - this.priceLabel.getWidth() - 10.0F);
         this.priceLabel.setY(this.priceTag.getY());
         if (discountPercent > 0) {
            // With a discount the final price moves up and left to make room for the regular
            // price, drawn at the tag's base with a strip image 9 units above it.
            this.priceLabel.moveBy(-15.0F, 20.0F);
            Label origPriceLabel = UiUtils.createLabel("" + regularPrice, PocongGame.font30, new Color(756617608));
            this.addActor(origPriceLabel);
            origPriceLabel.setX(this.priceTag.getRight() - origPriceLabel.getWidth() - 14.0F);
            origPriceLabel.setY(this.priceTag.getY());
            Image line = PocongGame.createImage("out/price_strip");
            this.addActor(line);
            line.setX(this.priceTag.getRight() - line.getWidth());
            line.setY(this.priceTag.getY() + 9.0F);
         }

         this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               ShopItem.this.highlight.setVisible(true);
               return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
               ShopItem.this.highlight.setVisible(false);
               super.touchUp(event, x, y, pointer, button);
            }
         });
         // Capture runs before the event reaches the child actually hit, so every event inside the
         // tile is retargeted to the tile; this is what lets itemClickListener cast the target to
         // ShopItem.
         this.addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
               event.setTarget(ShopItem.this);
               return true;
            }
         });
      }
   }
}
