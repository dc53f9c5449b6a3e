/*
 * Shows an announcement board with a label and a read button, plus an optional pointing hand for
 * the read hint. showHand fades the button in and sets fadeTimer to 0.1 seconds, and onFrame
 * counts that timer down and fades the button out once it passes zero. So the button stays up only
 * while showHand is called at least every 0.1 seconds. When the save data has a pending read hint,
 * the hand is shown and onFrame bobs it below the button. Clicking the button emits event 1 and
 * clears any pending hint.
 */
package game.level;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class AnnouncementPanel extends PhysicsActor {
    /**
     * True only if the hint was pending at the last showHand call; it gates the bobbing in
     * onFrame.
     */
    private boolean handAnimating;
    /**
     * Seconds left before the button hides. Zero or below means the button is hidden or fading
     * out.
     */
    private float fadeTimer;
    private String text;
    private ImageButton readButton;
    protected Image hand;
    /**
     * Resting Y of the hand, recorded after placement. The bob compares against it for exact
     * equality.
     */
    private float handBaseY;

    public AnnouncementPanel(String str) {
        this.text = str;
        this.ignoreCollision = true;
        setHeld(true);
        setSize(130.0f, 187.0f);
        this.cullPadding = 150.0f;
        Image board = PocongGame.createImage("announcement_board");
        addActor(board);
        // Children are placed around the panel's origin, so a negative half-width centres each one
        // horizontally.
        board.setX((-board.getWidth()) / 2.0f);
        board.setY(((-getHeight()) / 2.0f) - 5.0f);
        Image label = PocongGame.createImage("announcement");
        addActor(label);
        label.setX((-label.getWidth()) / 2.0f);
        label.setY((board.getTop() - label.getHeight()) - 6.0f);
        this.readButton = PocongGame.createImageButton("read_btn");
        addActor(this.readButton);
        this.readButton.setX((-this.readButton.getWidth()) / 2.0f);
        this.readButton.setY(board.getTop() - 80.0f);
        // Starts invisible and untouchable; showHand turns on both.
        this.readButton.getColor().a = 0.0f;
        this.readButton.setTouchable(Touchable.disabled);
        setTouchable(Touchable.enabled);
        this.readButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AnnouncementPanel.this.emitEvent(1);
                if (PocongGame.saveData.isReadHintPending()) {
                    PocongGame.saveData.clearReadHint();
                }
            }
        });
        this.hand = PocongGame.createImage("hand");
        this.hand.setTouchable(Touchable.disabled);
        addActor(this.hand);
        this.hand.setPosition(this.readButton.getX() + 45.0f, this.readButton.getY() - 20.0f);
        this.hand.setVisible(false);
        // Recorded here so each bob can return to exactly this value.
        this.handBaseY = this.hand.getY();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);
        if (this.fadeTimer > 0.0f) {
            this.fadeTimer -= delta;
            // This runs once per fade-out: afterwards fadeTimer stays negative and the outer check
            // skips it until showHand resets the timer.
            if (this.fadeTimer < 0.0f) {
                this.readButton.addAction(Actions.alpha(0.0f, 0.3f));
                this.readButton.setTouchable(Touchable.disabled);
                this.hand.setVisible(false);
            }
        }
        // Bob the pointing hand up and down while the hint is shown
        if (this.handAnimating && this.hand.getActions().size == 0) {
            // A new move starts only after the last one ends. From the base the hand sinks 30
            // units over 1.3 s; from anywhere else it rises back over 0.5 s. moveTo finishes
            // exactly on its target, so the equality test alternates reliably.
            if (this.hand.getY() == this.handBaseY) {
                this.hand.addAction(Actions.moveTo(this.hand.getX(), this.handBaseY - 30.0f, 1.3f, Interpolation.fade));
            } else {
                this.hand.addAction(Actions.moveTo(this.hand.getX(), this.handBaseY, 0.5f, Interpolation.fade));
            }
        }
    }

    public void showHand() {
        // Fades in only when the button is hidden. Repeated calls while it is visible just refresh
        // the timer instead of stacking alpha actions.
        if (this.fadeTimer <= 0.0f) {
            this.readButton.addAction(Actions.alpha(1.0f, 0.3f));
            this.readButton.setTouchable(Touchable.enabled);
        }
        this.fadeTimer = 0.1f;
        if (PocongGame.saveData.isReadHintPending()) {
            this.hand.setVisible(true);
            this.handAnimating = true;
        } else {
            this.handAnimating = false;
        }
    }
}
