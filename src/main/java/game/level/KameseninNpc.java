/*
 * NPC built on HintOverlay. Its ConversationDialog always shows the master's head and shows the
 * hero's head only when withHero is true. init sets the sprite and its 64 by 96 size, and setText
 * fills the dialog one language at a time.
 */
package game.level;

import app.assets.PocongGame;
import app.ui.dialog.ConversationDialog;

/**
 * The old master standing in the level (map object "kamesenin"). Reading him opens his
 * conversation: his lines on the right; with the hero taking part, the hero's on the left.
 */
public class KameseninNpc extends HintOverlay {

    public KameseninNpc(int index, boolean withHero) {
        super(index);
        this.ignoreCollision = true;
        setHeld(true);
        dialog = new ConversationDialog(withHero ? PocongGame.createImage("hero_head") : null,
                PocongGame.createImage("kamesenin_head"));
    }

    @Override
    protected void init() {
        setImage(PocongGame.createImage("kamesenin"));
        setSize(64, 96);
    }

    /**
     * Each line of the text becomes one of his lines for that language.
     */
    public void setText(int language, String text) {
        // Splits only on \n, so text with \r\n line ends keeps a \r at the end of each line.
        String[] lines = text.split("\n");
        for (int index = 0; index < lines.length; ++index) {
            // Every line is added with the same true flag, so all lines from this method go to the
            // same side.
            dialog.addLine(language, lines[index], true);
        }
    }
}
