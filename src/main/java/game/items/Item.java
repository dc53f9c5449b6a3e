/*
 * Base class for items: it holds the icon path, display name, description, item type and a
 * half-second use cooldown, and createItem maps numeric ids to concrete items. onFrame counts the
 * cooldown down by frame time, and isReady reports when it has run out; subclasses override onUse
 * and onFrame for their own effects.
 */
package game.items;

import game.level.CatDoll;
import game.level.ExpirableActor;

public abstract class Item extends ExpirableActor{
    protected String texturePath;
    protected String displayName;
    public String description;

    public String tooltip;

    // in seconds
    private float cooldown = 0f;

    protected int itemType;

    /**
     * Returns a new item for a known id, so 10 gives Gem(2) and 2001 a TriggeredLantern; any other
     * id returns null.
     */
    public static Item createItem(int id){
        if(id == 4) return new EnergyDrink();
        if(id == 1) return new Food();
        if(id == 3) return new Kamehameha();
        if(id == 2) return new Lantern();
        if(id == 2001) return new TriggeredLantern();
        if(id == 5) return new VanishingPotion();
        if(id == 6) return new MiniCompo();
        if(id == 7) return new Shield();
        if(id == 8) return new ImprovedShield();
        if(id == 9) return new Gem(1);
        if(id == 10) return new Gem(2);
        if(id == 11) return new Gem(3);
        if(id == 12) return new DynamiteItem();
        if(id == 13) return new KeyItem(1);
        if(id == 14) return new KeyItem(2);
        if(id == 15) return new KeyItem(3);
        if(id == 16) return new CatDoll();
        if(id == 17) return new Mask(1);
        if(id == 18) return new Mask(2);

        return null;
    }

    protected void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Restarts the half second only while a cooldown is running, so an item that is already ready
     * stays ready.
     */
    public void refreshCooldown(){
        if(cooldown > 0){
            cooldown = 0.5f;
        }
    }

    public void startCooldown(){
        cooldown = 0.5f;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public void onFrame(float deltaTime) {
        super.onFrame(deltaTime);
        if(cooldown > 0){
            cooldown -= deltaTime;
        }
    }

    public void onUse(){}

    public String getTexturePath() {
        return texturePath;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Ready once the cooldown reaches zero or goes past it, since onFrame can step it slightly
     * negative.
     */
    public boolean isReady(){
        return cooldown <= 0;
    }

    /**
     * Leaves itemType at 0 until the subclass sets it, as Gem, KeyItem and Mask do.
     */
    public Item(){
        fadeSpeed = 0.5f;
    }

    public Item(int itemType){
        this.itemType = itemType;
        fadeSpeed = 0.5f;
    }
}
