/*
 * Checks the id's save flag first, then asks the shared Localizer for id + 1000. For example, the
 * intro of level 3 is row 1003 in the current language.
 */
package app.progress;

import app.assets.PocongGame;

/**
 * Story texts by id in the current language: a level's intro under its level number, and
 * one-time messages such as 1008 after the final win. They are the language file's rows at
 * 1000 + id, after the interface texts. A text whose save flag was cleared is not given.
 */
public class GameProgress {
    private static final int TEXT_BASE = 1000;

    /**
     * The text for id, or null when there is none or its flag was cleared.
     */
    public String getString(int id) {
        if (PocongGame.saveData.isFlagCleared(id)) {
            return null;
        }
        return PocongGame.localizer.getString(TEXT_BASE + id);
    }
}
