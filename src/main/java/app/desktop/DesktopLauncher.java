/*
 * Starts the game in an LWJGL3 window and acts as its Callbacks implementation: each call from the
 * game is logged under the tag "platform", and onCount() also reacts to a few codes by exiting,
 * marking a video ready or calling back into the game. The game is built with the launcher before
 * the application starts, so the field is set before any callback arrives.
 */
package app.desktop;

import app.assets.Callbacks;
import app.assets.PocongGame;
import app.assets.ValueMaps;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: an 800x480 window running the game. The platform side logs what the game tells it;
 * what a phone would do (rate, leaderboard, cloud save) is only logged here.
 */
public class DesktopLauncher implements Callbacks {
    private static final String TAG = "platform";

    PocongGame game;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pocong");
        config.setWindowedMode(800, 480);
        DesktopLauncher platform = new DesktopLauncher();
        platform.game = new PocongGame(platform);
        new Lwjgl3Application(platform.game, config);
    }

    @Override
    public void onEvent(String event) {
        Gdx.app.getApplicationLogger().log(TAG, "event " + event);
    }

    @Override
    public void onMessage(String message) {
        Gdx.app.getApplicationLogger().log(TAG, "message " + message);
    }

    @Override
    public void onCount(int count) {
        Gdx.app.getApplicationLogger().log(TAG, "count " + count);
        // Codes not handled below are only logged. postRunnable runs the game's method on the
        // render thread before the next frame, not inside this call.
        if (count == 4) {
            // back from the main menu
            Gdx.app.exit();
        } else if (count == 16) {
            // the ad service starts: its stand-in has a rewarded video ready at once
            PocongGame.isReady = true;
        } else if (count >= 11 && count <= 14) {
            // like, share, login, +1: the sign-in and social services' stand-in completes the action at once
            Gdx.app.postRunnable(game::refreshReward);
        } else if (count == 15 || count == 27) {
            // rewarded video: the ad service's stand-in finishes it at once and grants the reward
            Gdx.app.postRunnable(game::handleBack);
        }
    }

    @Override
    public void onItem(String id, ValueMaps valueMaps) {
        Gdx.app.getApplicationLogger().log(TAG, "item " + id + " " + valueMaps.textMap + " " + valueMaps.intMap + " " + valueMaps.extraMap);
    }
}
