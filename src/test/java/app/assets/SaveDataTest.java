/*
 * Writes progress, coins, the bag and challenge mode through the shared SaveData, flushes them,
 * then reads them back through a new SaveData.
 */
package app.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import testutil.ScreenFixture;

public class SaveDataTest {

    @Test
    public void progressAndBagSurviveANewInstance() throws Exception {
        ScreenFixture.start();
        SaveData data = PocongGame.saveData;
        data.updatePrg(21);
        // updatePrg keeps the higher value, so 21 followed by 5 leaves 21.
        data.updatePrg(5);
        data.updateBossProgress(1001);
        data.addCoins(40);
        // 40 coins minus 100 is stored as 0, not -60.
        data.addCoins(-100);
        data.addInventoryItem(3);
        data.addInventoryItem(1);
        data.addInventoryItem(3);
        data.removeInventoryItem(3);
        data.setChallengeMode();
        data.flush();

        SaveData again = new SaveData();
        assertEquals(21, again.getPrg());
        // Boss progress 1001 gives a current level of 1002.
        assertEquals(1002, again.getCurrentLevel());
        assertEquals(0, again.getCoins());
        // Items added as 3, 1, 3, with one 3 removed, come back as {1, 3} with one of item 3 left.
        assertArrayEquals(new int[] {1, 3}, again.getInventoryItems());
        assertEquals(1, again.getItemCount(3));
        assertTrue(again.isChallengeMode());
        // Clearing and flushing leaves an empty save for later tests.
        again.clear();
        again.flush();
    }
}
