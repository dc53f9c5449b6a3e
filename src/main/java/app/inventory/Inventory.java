/*
 * Builds the gift panel from the save data and turns platform confirmations into coins. Each row
 * asks GiftBox.isClaimed whether to show a tick or a button. A button press stores its kind in
 * pendingKind before notifying, so the next refresh knows whether to pay share, login or +1.
 * refresh reads and clears both pendingKind and the static rewardPending, and the claimed flags in
 * the save data keep any gift from paying twice.
 */
package app.inventory;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.PocongGame;
import app.assets.TextButton2;
import app.core.BaseScreen;
import app.core.UiUtils;
import app.ui.dialog.PopupPanel;
import item.GiftBox;

/**
 * The gift (reward) screen: a row per gift kind (1 like, 2 share, 3 login, 4 +1, 5 video) with a
 * button while it can be claimed. A button sends listener code 2 with the kind, and the platform
 * acts on it, then calls refresh (or, for the video, sets rewardPending first); refresh grants
 * what was earned once and sends code 3 so the screen is built again. Close, BACK or ESCAPE send
 * code 1.
 */
public class Inventory extends BaseScreen {
    /**
     * Coins per gift; refresh pays this amount times the number of gifts granted in that call.
     */
    public static final int REWARD_COINS = 100;
    private static final String[] ACTION_NAMES = { "Like", "Share", "Login", "+1", "Video" };

    /** Set when the platform has granted the video reward; refresh pays it. */
    public static boolean rewardPending;

    /**
     * Kind of the last pressed button, or 0 when there is none; every refresh resets it.
     */
    private int pendingKind;

    @Override
    protected void buildScreen() {
        addBackgroundActor(PocongGame.getBackground(), true, false, 10);

        PopupPanel panel = new PopupPanel(512, 420);
        addMainActor(panel);
        center(panel);

        Actor closeButton = PocongGame.createImageButton("ivt_close_btn");
        addMainActor(closeButton);
        closeButton.setPosition(panel.getRight() - 50, panel.getTop() - 50);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        // Rows start 110 below the panel top and step down 62 each. The fifth row sits 358 below
        // the top, which is still inside the 420-high panel.
        float y = panel.getTop() - 110;
        for (int kind = 1; kind <= 5; kind++) {
            addRow(kind, panel.getX() + 60, y, panel.getRight() - 60);
            y -= 62;
        }
    }

    private void addRow(final int kind, float x, float y, float right) {
        Actor coin = PocongGame.createImage("coin_icon");
        addMainActor(coin);
        coin.setPosition(x, y);
        Label amount = UiUtils.createLabel("+" + REWARD_COINS, PocongGame.font30, new Color(0x444021ff));
        addMainActor(amount);
        amount.setPosition(coin.getRight() + 10, y);

        Actor action;
        if (GiftBox.isClaimed(kind)) {
            action = PocongGame.createImage("tick");
        } else {
            // ACTION_NAMES is indexed from 0, so kind 1 shows "Like" and kind 5 shows "Video".
            action = new TextButton2(ACTION_NAMES[kind - 1]);
            action.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    pendingKind = kind;
                    PocongGame.soundPlayer.play("button.ogg");
                    notifyListenerWith(2, kind);
                }
            });
        }
        addMainActor(action);
        // Right-aligns the tick or the button against the right edge passed in.
        action.setPosition(right - action.getWidth(), y);
    }

    /**
     * Pays each gift the platform has confirmed, once: the video when rewardPending is set, the
     * like once the page was visited, and the kind whose button was pressed last.
     */
    public void refresh() {
        int granted = 0;
        if (rewardPending) {
            rewardPending = false;
            if (!PocongGame.saveData.isVideoGiftClaimed()) {
                PocongGame.saveData.setVideoGiftClaimed();
                granted++;
            }
        }
        if (PocongGame.saveData.isLikePageVisited() && !PocongGame.saveData.isLikeGiftClaimed()) {
            PocongGame.saveData.setLikeGiftClaimed();
            granted++;
        }
        // Only kinds 2 to 4 are paid here. A pending 1 or 5 matches none of these branches; those
        // gifts are paid by the checks above.
        if (pendingKind == 2 && !PocongGame.saveData.isShareGiftClaimed()) {
            PocongGame.saveData.setShareGiftClaimed();
            granted++;
        } else if (pendingKind == 3 && !PocongGame.saveData.isLoginGiftClaimed()) {
            PocongGame.saveData.setLoginGiftClaimed();
            granted++;
        } else if (pendingKind == 4 && !PocongGame.saveData.isPlusOneGiftClaimed()) {
            PocongGame.saveData.setPlusOneGiftClaimed();
            granted++;
        }
        pendingKind = 0;

        // Example: rewardPending set with the video unclaimed, and pendingKind 3 with login
        // unclaimed, give granted 2 and 200 coins. Code 3 is sent only when something was paid, so
        // otherwise the screen is not rebuilt.
        if (granted > 0) {
            PocongGame.saveData.addCoins(granted * REWARD_COINS);
            PocongGame.soundPlayer.play("coin.ogg");
            notifyListener(3);
        }
    }

    private void close() {
        PocongGame.soundPlayer.play("button.ogg");
        notifyListener(1);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            close();
        }
        // The key is still passed on to BaseScreen after close.
        return super.keyDown(keycode);
    }
}
