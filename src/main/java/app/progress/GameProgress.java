package app.progress;

import app.assets.PocongGame;

/**
 * One-time progress messages, such as 1008 after the final win, in the current language. A
 * message is given only while its save flag is set; whoever shows it clears the flag.
 */
public class GameProgress {

    /**
     * The message text for id, or null when nothing is pending under that id.
     */
    public String getString(int id) {
        if (!PocongGame.saveData.isFlagSet(id)) {
            return null;
        }
        return PocongGame.localizer.getString(id);
    }
}
