package app.popup;

import app.core.BaseGame;
import app.ui.dialog.AnnouncementDialog;

/**
 * A one-time message on the announcement board, over the world (stage) size. A tap fires an event
 * (1, or 0 after scrolling a long text), which closes it.
 */
public class MessageDialog extends AnnouncementDialog {

    public MessageDialog(String message) {
        super(BaseGame.getScreenWidth(), BaseGame.getScreenHeight(), message);
    }
}
