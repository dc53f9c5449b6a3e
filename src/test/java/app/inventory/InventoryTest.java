/*
 * Drives the Inventory screen in a started game to check that each gift reward is paid exactly
 * once. The static flags PocongGame.isReady and Inventory.rewardPending, together with
 * PocongGame.saveData, are state that the screen and the test share. Each refresh is called twice
 * to show the second call pays nothing, and GiftBox.getGiftCount drops by one for each gift
 * claimed, from 5.
 */
package app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.assets.PocongGame;
import item.GiftBox;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.ScreenFixture;

public class InventoryTest {

    @Test
    public void giftScreenGrantsEachRewardOnce() throws Exception {
        PocongGame game = ScreenFixture.start();
        // Set before the screen is shown, since the screen reads this static flag.
        PocongGame.isReady = true;
        Inventory screen = new Inventory();
        final List<Integer> notified = new ArrayList<Integer>();
        // Only the key is recorded; the video reward must notify exactly once with key 3.
        screen.setListener((key, value) -> notified.add(key));
        game.setScreen(screen);
        assertEquals(5, GiftBox.getGiftCount());

        // The platform granted the video: it is paid once, and the screen asks to be rebuilt.
        Inventory.rewardPending = true;
        screen.refresh();
        screen.refresh();
        assertFalse(Inventory.rewardPending);
        // The exact equality needs the fixture's save data to start at zero coins.
        assertEquals(Inventory.REWARD_COINS, PocongGame.saveData.getCoins());
        assertEquals(1, notified.size());
        assertEquals(3, (int) notified.get(0));
        assertEquals(4, GiftBox.getGiftCount());

        // The like is paid once the page was visited, and only once.
        PocongGame.saveData.setLikePageVisited(true);
        screen.refresh();
        screen.refresh();
        // Coins are now two rewards' worth, and the count has dropped from 4 to 3, after two
        // refreshes.
        assertEquals(2 * Inventory.REWARD_COINS, PocongGame.saveData.getCoins());
        assertEquals(3, GiftBox.getGiftCount());
    }
}
