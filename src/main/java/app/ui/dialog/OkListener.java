/*
 * Hides the popup that BonusTally.showPopup builds once its OK button is clicked, then notifies
 * the tally with GameEvent 2.
 */
package app.ui.dialog;

import app.event.GameEvent;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class OkListener extends ClickListener {
    final BonusTally tally;
    final TextButton button;
    final Image decor;
    final Image frameAccent;
    final Image frame;
    final Label message;

    /**
     * In the order showPopup passes them, the images are the sliding billboard, the balloon tip
     * and the rounded background.
     */
    OkListener(BonusTally tally, TextButton button, Image decor, Image frameAccent, Image frame, Label message) {
        this.tally = tally;
        this.button = button;
        this.decor = decor;
        this.frameAccent = frameAccent;
        this.frame = frame;
        this.message = message;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this.button.setVisible(false);
        this.button.setTouchable(Touchable.disabled);
        this.decor.setVisible(false);
        this.frameAccent.setVisible(false);
        this.frame.setVisible(false);
        this.message.setVisible(false);
        // The event is fired from the tally rather than the button, so it bubbles from the dialog
        // to its ancestors.
        this.tally.fire(new GameEvent(2));
    }
}
