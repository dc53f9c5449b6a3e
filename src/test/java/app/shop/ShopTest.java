/*
 * Drives the item, upgrade and in-app shops through their purchase dialogs against the shared save
 * data started by ScreenFixture. The tests check coins, bag contents, upgrade levels, sku lists
 * and texture release. The helpers find a listed item by id and confirm its dialog with event 1,
 * which is how every purchase in these tests is made.
 */
package app.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.assets.PocongGame;
import app.event.GameEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.pay.Information;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import testutil.ScreenFixture;

public class ShopTest {
    private PocongGame game;

    @Before
    public void setUp() throws Exception {
        game = ScreenFixture.start();
    }

    /**
     * Walks the item table's children, each cast to ShopItem, and returns the first one with the
     * id. It returns null when none matches, which the tests use to see that a sold upgrade is no
     * longer listed.
     */
    private static ShopPanel.ShopItem item(ShopPanel shop, int itemId) {
        for (Object actor : shop.itemTable.getChildren()) {
            ShopPanel.ShopItem item = (ShopPanel.ShopItem) actor;
            if (item.getItemId() == itemId) return item;
        }
        return null;
    }

    /**
     * Opens the item's dialog and fires event 1 at it, as a press of its buy button would.
     */
    private static void buy(ShopPanel shop, int itemId) {
        shop.showPurchaseDialog(item(shop, itemId));
        shop.purchaseDialog.fire(new GameEvent(1));
    }

    @Test
    public void itemShopBuysWithinCoinsAndBagRoom() {
        PocongGame.saveData.addCoins(100);
        ItemShop shop = new ItemShop(0);
        game.setScreen(shop);

        buy(shop, 1);
        // Worked number: 100 coins minus the first food's price of 25 leaves 75, and the bag holds
        // that one food.
        assertEquals(75, PocongGame.saveData.getCoins());
        assertArrayEquals(new int[] {1}, PocongGame.saveData.getInventoryItems());
        // The second food costs more.
        assertEquals(50, item(shop, 1).getFinalPrice());

        // A full bag refuses the purchase and keeps the coins.
        for (int i = 0; i < 5; i++) PocongGame.saveData.addInventoryItem(2);
        // One bought item plus five added makes six in the bag. The purchase of item 3 is refused,
        // so neither the coin count nor the item count changes.
        buy(shop, 3);
        assertEquals(75, PocongGame.saveData.getCoins());
        assertEquals(6, PocongGame.saveData.getInventoryItems().length);
    }

    @Test
    public void shopOffersNoBuyButtonBeyondTheCoins() {
        PocongGame.saveData.addCoins(350);
        UpgradeShop shop = new UpgradeShop(0);
        game.setScreen(shop);

        shop.showPurchaseDialog(item(shop, 1));
        // With 350 coins, item 1's dialog has no action button. The dialog is closed so the next
        // purchase can open its own.
        assertNull(shop.purchaseDialog.actionButton);
        shop.closeDialog();

        buy(shop, 2);
        // Worked number: 350 minus item 2's price leaves 50, so the first boots upgrade cost 300
        // and raised the level from 0 to 1.
        assertEquals(50, PocongGame.saveData.getCoins());
        assertEquals(1, PocongGame.saveData.getBootsLevel());
        // Each upgrade is sold once.
        assertNull(item(shop, 2));
    }

    @Test
    public void upgradeShopReleasesItsBackgroundWhenClosed() {
        // Textures get a GL name, so disposing one releases it.
        final GL20 gl = Gdx.gl20;
        // The proxy answers glGenTexture with 1 and passes every other call on to the saved GL, so
        // textures get a nonzero handle in the headless run. The finally block restores the saved
        // GL so later tests see the usual one.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> m.getName().equals("glGenTexture") ? 1 : m.invoke(gl, args));
        try {
            int textures = Texture.getNumManagedTextures();
            UpgradeShop shop = new UpgradeShop(0);
            game.setScreen(shop);
            shop.dispose();
            // After dispose, the managed texture count is back to the value taken before the shop
            // was built.
            assertEquals(textures, Texture.getNumManagedTextures());
        } finally {
            Gdx.gl = Gdx.gl20 = gl;
        }
    }

    @Test
    public void iapShopAsksThePlatformAndPricesComeFromTheStore() {
        // Progress is set first. While the store reports no information, refreshPurchases leaves
        // the sku list empty.
        PocongGame.saveData.updatePrg(12);
        IapShop.skus.clear();
        game.refreshPurchases();
        assertEquals(0, IapShop.skus.size);

        // Once the store has information for the sku, a refresh lists it, so the shop built next
        // offers it as its first item.
        game.purchases.setInformation("sku_coins_2500", new Information("Coins", "IDR 15.000"));
        game.refreshPurchases();
        IapShop shop = new IapShop();
        final int[] notified = new int[1];
        shop.setListener((key, value) -> notified[0] = key);
        game.setScreen(shop);
        ShopPanel.ShopItem coins = (ShopPanel.ShopItem) shop.itemTable.getChildren().first();
        shop.showPurchaseDialog(coins);
        shop.purchaseDialog.fire(new GameEvent(1));

        // Confirming the in-app purchase notifies key 1000 and records the sku. It adds no coins
        // by itself, and the sku list still holds exactly one entry.
        assertEquals(1000, notified[0]);
        assertEquals("sku_coins_2500", shop.getPurchasedSku());
        assertEquals(0, PocongGame.saveData.getCoins());
        assertTrue(IapShop.skus.size == 1);
    }
}
