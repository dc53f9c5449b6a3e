/*
 * Sets up a hint overlay whose dialog shows the bat's head and a two-answer question, filled for
 * choice sets 0, 1 and 2, with 1 and 2 sharing the same text. init() gives it the bat image and
 * its size.
 */
package app.bat;

import app.assets.PocongGame;
import app.ui.dialog.ConversationDialog;
import game.level.HintOverlay;

/**
 * The bat's offer (map object "bat"): reading it asks whether to watch a video for a helper bat;
 * yes fires event 2, which the level turns into the video reward.
 */
public class BatOffer extends HintOverlay {

    public BatOffer() {
        super(0);
        this.ignoreCollision = true;
        setHeld(true);
        dialog = new ConversationDialog(null, PocongGame.createImage("bat_head"));
        dialog.setChoices(0, "Watch a video to get a helper bat?", "Yes", "No");
        dialog.setChoices(1, "Tonton video ini untuk dapat kelelawar penolong?", "Oke", "Tidak");
        dialog.setChoices(2, "Tonton video ini untuk dapat kelelawar penolong?", "Oke", "Tidak");
    }

    @Override
    protected void init() {
        setImage(PocongGame.createImage("bat"));
        setSize(48, 32);
    }
}
