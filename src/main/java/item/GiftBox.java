/*
 * Static lookup over SaveData flags: isClaimed maps each gift kind to its flag, and getGiftCount
 * counts the kinds from 1 to 5 that are not claimed.
 */
package item;

import app.assets.PocongGame;

/**
 * The free-coin gifts of the reward screen, kinds 1 like, 2 share (daily), 3 login, 4 +1 and
 * 5 video (every five minutes, while a video is ready). Each is kept as done in SaveData.
 */
public class GiftBox {

    public static boolean isClaimed(int kind) {
        switch (kind) {
            case 1: return PocongGame.saveData.isLikeGiftClaimed();
            case 2: return PocongGame.saveData.isShareGiftClaimed();
            case 3: return PocongGame.saveData.isLoginGiftClaimed();
            case 4: return PocongGame.saveData.isPlusOneGiftClaimed();
            // Every kind outside 1 to 4 lands here. Kind 5 also counts as claimed while
            // PocongGame.isReady is false, so it drops out of the count then.
            default: return PocongGame.saveData.isVideoGiftClaimed() || !PocongGame.isReady;
        }
    }

    /**
     * How many gifts can be claimed now; the map shows it on the gift button.
     */
    public static int getGiftCount() {
        int count = 0;
        for (int kind = 1; kind <= 5; kind++) {
            if (!isClaimed(kind)) {
                count++;
            }
        }
        return count;
    }
}
