package app.intro;

import app.core.BaseGame;
import app.ui.dialog.AnnouncementDialog;

/**
 * A level's intro text on the announcement board, over the world (stage) size. A tap fires an
 * event (1, or 0 after scrolling a long text), which closes it.
 */
public class IntroDialog extends AnnouncementDialog {

    public IntroDialog(String intro) {
        super(BaseGame.getScreenWidth(), BaseGame.getScreenHeight(), intro);
    }
}
