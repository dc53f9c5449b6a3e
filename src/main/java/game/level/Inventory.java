/*
 * Bag window with a grid of item slots and a detail view that replaces the grid when a filled slot
 * is clicked. The items array mirrors the filled slots and caps them at maxItems; adding fills the
 * first empty slot in row order. From the detail view, use or drop takes the item out through
 * takeItem, stores it as the selected item and fires GameEvent 1 followed by 2 or 3. Persistent
 * slots hold items loaded from save data, and taking or removing them also removes the type from
 * the save. Slot icons are redrawn by refreshSlots, clearItems and stage attach.
 */
package game.level;

import app.assets.PocongGame;
import app.assets.TextButton2;
import app.core.UiUtils;
import app.event.ActionListener;
import app.event.GameEvent;
import app.ui.dialog.BagIcon;
import app.ui.dialog.CoinCounter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import game.items.DynamiteItem;
import game.items.Gem;
import game.items.Item;
import game.items.KeyItem;
import game.items.Mask;

import java.util.Iterator;

public class Inventory extends Group {
    /**
     * Item last taken through the detail view's use or drop action; cleared whenever the inventory
     * is put on a stage.
     */
    private Item selectedItem;
    private int levelCoins;
    private final Table slotTable;
    /**
     * Slots in row-major order as built in the constructor; addItem walks this list and pickRandom
     * samples it.
     */
    private Array slots;
    /**
     * Slot shown in the detail view; null while the grid is shown, which makes the detail actions
     * do nothing.
     */
    private Slot selectedSlot;
    private final CoinCounter coinLabel;
    private final ItemDetail detail;
    private final BagIcon countView;
    /**
     * Set by lock; when true, showSlot hides both detail buttons.
     */
    private boolean readOnly;
    /**
     * Items currently held, kept in step with the filled slots; its size drives isFull and the bag
     * icon counter.
     */
    private Array items = new Array();
    /**
     * Overwritten in the constructor from the grid size.
     */
    private int maxItems = 6;
    /**
     * Scratch copy of slots, refilled on each pickRandom call.
     */
    private Array randomPool = new Array();

    private ClickListener slotClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The cast relies on the Slot capture listener, which retargets events from its
            // children to the slot; clicks on empty slots are ignored.
            Slot slot = (Slot) event.getTarget();
            if (!slot.isEmpty()) {
                selectSlot(slot);
            }
        }
    };

    public Inventory(BagIcon bagIcon, float width, float height) {
        countView = bagIcon;
        setTransform(false);
        setSize(width, height);
        NinePatch bgPatch = new NinePatch(PocongGame.findRegion("ivt_bg"), 47, 47, 47, 47);
        Image bgImage = new Image(bgPatch);
        addActor(bgImage);

        slotTable = new Table();
        slotTable.defaults().pad(10.0f);
        addActor(slotTable);
        slots = new Array();
        // Bag level 1 gives a 4 by 3 grid of 12 slots; any other value keeps 3 by 2, i.e. 6.
        int layout = PocongGame.saveData.getBagLevel();
        int cols = 3;
        int rows = 2;
        if (layout == 1) {
            cols = 4;
            rows = 3;
        }

        maxItems = cols * rows;

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                Slot slot = new Slot();
                slots.add(slot);
                slot.addListener(slotClick);
                slotTable.add(slot);
            }
            // Starts a new table row after each group of cols slots.
            slotTable.row();
        }

        slotTable.pack();
        // The background frames the packed table with 50 units on each side and 40 top and bottom,
        // e.g. a 300 by 200 table gives a 400 by 280 background, both centred in the group.
        bgImage.setSize(slotTable.getWidth() + 100.0f, slotTable.getHeight() + 80.0f);
        bgImage.setX((getWidth() - bgImage.getWidth()) / 2.0f);
        bgImage.setY((getHeight() - bgImage.getHeight()) / 2.0f);
        slotTable.setX(bgImage.getX() + (bgImage.getWidth() - slotTable.getWidth()) / 2.0f);
        slotTable.setY(bgImage.getY() + (bgImage.getHeight() - slotTable.getHeight()) / 2.0f);
        coinLabel = new CoinCounter("coin_icon", 150.0f);
        coinLabel.setTransform(true);
        coinLabel.setScale(0.8f);
        addActor(coinLabel);
        // Centred using the scaled width, since the counter is drawn at 0.8 scale.
        coinLabel.setPosition(bgImage.getX() + (bgImage.getWidth() - coinLabel.getWidth() * coinLabel.getScaleX()) / 2.0f, bgImage.getTop() - 40.0f);
        Actor closeBtn = PocongGame.createImageButton("ivt_close_btn");
        addActor(closeBtn);
        // Puts the close button's centre 20 units inside the background's top-right corner.
        closeBtn.setX(bgImage.getRight() - closeBtn.getWidth() / 2.0f - 20.0f);
        closeBtn.setY(bgImage.getTop() - closeBtn.getHeight() / 2.0f - 20.0f);
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // closes the inventory from the slot view, otherwise goes back to it
                if (slotTable.hasParent()) {
                    fire(new GameEvent(1));
                } else {
                    showSlots();
                }
            }
        });

        detail = new ItemDetail(bgImage.getWidth(), bgImage.getHeight());
        detail.setX(bgImage.getX());
        detail.setY(bgImage.getY());
        detail.addListener(new ActionListener() {
            @Override
            protected void onAction(int action, Actor targetActor) {
                if (action == 1 && selectedSlot != null) {
                    // takeItem runs before showSlots because showSlots clears selectedSlot. Use
                    // passes dropped false so the item's onUse runs; the drop branch below passes
                    // true and skips it.
                    selectedItem = takeItem(selectedSlot, false);
                    showSlots();
                    // GameEvent 1 is fired first on both paths, then 2 after a use or 3 after a
                    // drop.
                    fire(new GameEvent(1));
                    fire(new GameEvent(2));
                } else {
                    if (action == 2 && selectedSlot != null) {
                        selectedItem = takeItem(selectedSlot, true);
                        showSlots();
                        fire(new GameEvent(1));
                        fire(new GameEvent(3));
                    }
                }
            }
        });
    }

    /**
     * Value shown in the coin counter: the setLevelCoins value plus the saved coins.
     */
    private int totalCoins() {
        return levelCoins + PocongGame.saveData.getCoins();
    }

    private void showSlots() {
        addActor(slotTable);
        detail.remove();
        selectedSlot = null;
    }

    /**
     * selectedSlot is set before the detail is shown so the detail actions can take from it;
     * GameEvent 4 is fired once the detail is in place.
     */
    private void selectSlot(Slot slot) {
        selectedSlot = slot;
        slotTable.remove();
        detail.showSlot(slot);
        addActor(detail);
        fire(new GameEvent(4));
    }

    public void refreshSlots() {
        Iterator slotIterator = slots.iterator();

        while (slotIterator.hasNext()) {
            Slot slot = (Slot) slotIterator.next();
            slot.refreshIcon();
        }

    }

    public boolean add(Item item) {
        return addItem(item, false);
    }

    public boolean addItem(Item item, boolean persistent) {
        // The cooldown is refreshed first so isReady reflects it; an item that is not ready, or a
        // full inventory, rejects the add and returns false.
        item.refreshCooldown();
        if (!item.isReady()) {
            return false;
        } else if (items.size == maxItems) {
            return false;
        } else {
            // Fills the first empty slot in row order without redrawing its icon; refreshSlots or
            // stage attach draws it.
            items.add(item);
            Iterator slotIterator = slots.iterator();

            while (slotIterator.hasNext()) {
                Slot slot = (Slot) slotIterator.next();
                if (slot.isEmpty()) {
                    slot.setItem(item, persistent);
                    break;
                }
            }

            countView.setCounter(items.size);
            return true;
        }
    }

    public void clearItems() {
        countView.setCounter(0);
        items.clear();
        Slot slot;
        // The for-loop's update clause calls refreshIcon after each body, so every slot is
        // emptied, reset to the normal background, then has its icon hidden.
        for (Iterator slotIterator = slots.iterator(); slotIterator.hasNext(); slot.refreshIcon()) {
            slot = (Slot) slotIterator.next();
            slot.setItem(null, false);
        }
    }

    public int getMaxItems() {
        return maxItems;
    }

    public Item getSelected() {
        return selectedItem;
    }

    public Slot getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * Returns true at the first held item whose getItemType equals type; false when none matches
     * or the inventory is empty.
     */
    public boolean containsId(int type) {
        Iterator itemIterator = items.iterator();

        Item item;
        do {
            if (!itemIterator.hasNext()) {
                return false;
            }

            item = (Item) itemIterator.next();
        } while (item.getItemType() != type);

        return true;
    }

    public void disableUse() {
        // Centres the drop button and hides use, but the next showSlot restores both, so this
        // lasts only for the item currently shown.
        detail.hideActions();
    }

    /**
     * Same scan as containsId, but matching the item's mapObjectId field.
     */
    public boolean containsKind(int kind) {
        Iterator itemIterator = items.iterator();

        Item item;
        do {
            if (!itemIterator.hasNext()) {
                return false;
            }

            item = (Item) itemIterator.next();
        } while (item.mapObjectId != kind);

        return true;
    }

    public boolean isFull() {
        return items.size == maxItems;
    }

    public void loadItems() {
        // Starts from an empty inventory, then adds each saved id as a persistent item.
        clearItems();
        int[] itemIds = PocongGame.saveData.getInventoryItems();
        int count = itemIds.length;

        for (int index = 0; index < count; ++index) {
            int itemId = itemIds[index];
            // Ids for which createItem returns null are skipped; items addItem rejects, as not
            // ready or beyond capacity, are dropped without notice.
            Item item = Item.createItem(itemId);
            if (item != null) {
                addItem(item, true);
                refreshSlots();
            }
        }

    }

    /**
     * Checks every slot rather than stopping at the first match: each filled, non-persistent slot
     * holding this type adds one entry of it to the save data, so two such slots add it twice.
     */
    public void markUsed(int type) {
        Iterator slotIterator = slots.iterator();

        while (true) {
            Slot slot;
            do {
                do {
                    // The inner loops skip empty slots and slots holding other types; returning
                    // here ends the scan after the last slot.
                    if (!slotIterator.hasNext()) {
                        return;
                    }

                    slot = (Slot) slotIterator.next();
                } while (slot.isEmpty());
            } while (slot.item.getItemType() != type);

            if (!slot.persistent) {
                PocongGame.saveData.addInventoryItem(type);
            }
        }
    }

    /**
     * Empties every slot whose item has this type, dropping persistent ones from the save data
     * too; icons are not redrawn here.
     */
    public void removeItemsOfType(int type) {
        Iterator slotIterator = slots.iterator();

        while (true) {
            Slot slot;
            do {
                do {
                    if (!slotIterator.hasNext()) {
                        return;
                    }

                    slot = (Slot) slotIterator.next();
                } while (slot.isEmpty());
            } while (slot.getItemId() != type);

            // Checked before setItem, which resets the persistent flag to false.
            if (slot.persistent) {
                PocongGame.saveData.removeInventoryItem(type);
            }

            items.removeValue(slot.item, true);
            slot.setItem(null, false);
            countView.setCounter(items.size);
        }
    }

    public void lock() {
        readOnly = true;
    }

    /**
     * Stored as the base for totalCoins.
     */
    public void setLevelCoins(int coins) {
        levelCoins = coins;
    }

    /**
     * The slot must hold an item, since the item is dereferenced for onUse and for persistent
     * slots. With dropped false the item's onUse runs; with true it is skipped.
     */
    public Item takeItem(Slot slot, boolean dropped) {
        Item item = slot.removeItem();
        items.removeValue(item, true);
        if (!dropped) {
            item.onUse();
        }

        countView.setCounter(items.size);
        // Non-persistent slots keep their flag and background after removeItem; persistent ones
        // are switched back to the normal background.
        if (slot.persistent) {
            PocongGame.saveData.removeInventoryItem(item.getItemType());
            slot.setItem(null, false);
        }

        return item;
    }

    public Item pickRandom() {
        // Up to 20 random draws with replacement over all slots; empty, persistent and
        // excluded-type slots just cost a draw. With one eligible slot among 12, all 20 draws miss
        // with probability (11/12)^20, about 0.18, and null is returned.
        int attempts = 20;
        randomPool.clear();
        randomPool.addAll(slots);

        while (attempts-- > 0) {
            Slot slot = (Slot) randomPool.random();
            Item item = slot.getItem();
            if (item != null && !slot.persistent) {
                // these items are never taken
                if (item instanceof Gem || item instanceof KeyItem || item instanceof DynamiteItem || item instanceof CatDoll || item instanceof Mask) {
                    continue;
                }
                // Taken as used, so the item's onUse runs.
                return takeItem(slot, false);
            }
        }

        return null;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            // Refreshes the counter from totalCoins each time the inventory gets a parent.
            coinLabel.updateValue(totalCoins(), false);
        }

    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Each stage attach starts from the grid with no selected item and redrawn icons.
            selectedItem = null;
            showSlots();
            refreshSlots();
        }

    }

    /**
     * One grid cell holding at most one item; its persistent flag picks which of two backgrounds
     * is visible. setItem and removeItem change only the data and backgrounds, and the icon
     * follows on refreshIcon.
     */
    public static class Slot extends Group {
        private Item item;
        private boolean persistent;
        private final Image background;
        private final Image persistentBackground;
        private Image icon;

        public Slot() {
            setTransform(false);
            background = PocongGame.createImage("ivt_item_bg");
            persistentBackground = PocongGame.createImage("ivt_item_persistent_bg");
            addActor(background);
            addActor(persistentBackground);
            persistentBackground.setVisible(false);
            setSize(background.getWidth(), background.getHeight());
            icon = new Image();
            addActor(icon);
            addListener(new ClickListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (!isEmpty()) {
                        // Dims the background while a filled slot is pressed; touchUp restores
                        // full alpha.
                        background.setColor(1.0F, 1.0F, 1.0F, 0.5F);
                    }

                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (!isEmpty()) {
                        background.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    }

                    super.touchUp(event, x, y, pointer, button);
                }
            });
            // child events are reported as coming from the slot itself
            addCaptureListener(new EventListener() {
                @Override
                public boolean handle(Event event) {
                    event.setTarget(Slot.this);
                    return true;
                }
            });
        }

        private boolean isEmpty() {
            return item == null;
        }

        public Item getItem() {
            return item;
        }

        /**
         * getItemName, getItemId and getItemIcon read the item directly, so they need a filled
         * slot.
         */
        public String getItemName() {
            return item.getName();
        }

        public int getItemId() {
            return item.getItemType();
        }

        public String getItemIcon() {
            return item.getTexturePath();
        }

        public Item peekItem() {
            return item;
        }

        public void setItem(Item item, boolean persistent) {
            this.item = item;
            this.persistent = persistent;
            if (persistent) {
                persistentBackground.setVisible(true);
                background.setVisible(false);
            } else {
                persistentBackground.setVisible(false);
                background.setVisible(true);
            }

        }

        /**
         * Clears only the item; the persistent flag and backgrounds stay until setItem is called.
         */
        public Item removeItem() {
            Item removed = item;
            item = null;
            return removed;
        }

        public void refreshIcon() {
            if (!isEmpty()) {
                icon.setVisible(true);
                // The icon is sized to its texture region and centred in the slot.
                icon.setDrawable(new TextureRegionDrawable(PocongGame.findRegion(item.getTexturePath())));
                icon.pack();
                icon.setX((getWidth() - icon.getWidth()) / 2.0F);
                icon.setY((getHeight() - icon.getHeight()) / 2.0F);
            } else {
                icon.setVisible(false);
            }

        }
    }

    /**
     * Detail page for one slot, sized like the inventory background. Only its children take
     * touches; the use and drop buttons fire GameEvent 1 and 2 on this group, where the Inventory
     * constructor's listener is attached.
     */
    private class ItemDetail extends Group {
        private Slot slot;
        private Image iconImage;
        private TextButton2 useButton;
        private TextButton2 dropButton;
        private Label nameLabel;

        public ItemDetail(float width, float height) {
            setTouchable(Touchable.childrenOnly);
            setTransform(false);
            setSize(width, height);
            iconImage = new Image();
            addActor(iconImage);
            useButton = new TextButton2(PocongGame.localizer.getString(1));
            useButton.setY(25.0F);
            // Right-aligned 50 units from the edge; showSlot recomputes this after each text
            // change.
            useButton.setX(getWidth() - useButton.getWidth() - 50.0F);
            addActor(useButton);
            useButton.setTouchable(Touchable.enabled);
            useButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new GameEvent(1));
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Half alpha while pressed, restored on touchUp.
                    useButton.setColor(1.0F, 1.0F, 1.0F, 0.5F);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    useButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            dropButton = new TextButton2(PocongGame.localizer.getString(2));
            dropButton.setY(25.0F);
            dropButton.setX(50.0F);
            addActor(dropButton);
            dropButton.setTouchable(Touchable.enabled);
            dropButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new GameEvent(2));
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    dropButton.setColor(1.0F, 1.0F, 1.0F, 0.5F);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    dropButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            nameLabel = UiUtils.createLabel("", PocongGame.font40, new Color(792277247));
            addActor(nameLabel);
        }

        public void hideActions() {
            dropButton.setX((getWidth() - dropButton.getWidth()) / 2.0F);
            useButton.setVisible(false);
        }

        public void showSlot(Slot shown) {
            slot = shown;
            iconImage.setDrawable(new TextureRegionDrawable(PocongGame.findRegion(shown.getItemIcon())));
            iconImage.pack();
            iconImage.setX((getWidth() - iconImage.getWidth()) / 2.0F);
            iconImage.setY(getHeight() - iconImage.getHeight() - 150.0F);
            // Without a name the label keeps its previous text and position.
            if (shown.getItemName() != null) {
                nameLabel.setText(shown.getItemName());
                nameLabel.pack();
                nameLabel.setX((getWidth() - nameLabel.getWidth()) / 2.0F);
                nameLabel.setY(getHeight() - nameLabel.getHeight() - 60.0F);
            }

            // The item's description labels the use button and its tooltip the drop button, each
            // falling back to localized string 1 or 2.
            if (shown.peekItem().description != null) {
                useButton.setText(shown.peekItem().description);
            } else {
                useButton.setText(PocongGame.localizer.getString(1));
            }

            // Realigned because the new text can change the button's width.
            useButton.setX(getWidth() - useButton.getWidth() - 50.0F);
            if (shown.peekItem().tooltip != null) {
                dropButton.setText(shown.peekItem().tooltip);
            } else {
                dropButton.setText(PocongGame.localizer.getString(2));
            }

            dropButton.setX(50.0F);
            // Resets any layout from hideActions; lock hides both buttons instead.
            if (readOnly) {
                dropButton.setVisible(false);
                useButton.setVisible(false);
            } else {
                dropButton.setVisible(true);
                useButton.setVisible(true);
            }

        }
    }
}
