/*
 * Base for in-level hint markers. Subclasses build their visuals in init, and the base adds a
 * hidden read button and a pointing hand. showHint reveals the button for 0.2 s, and onFrame hides
 * it again unless showHint keeps being called. Clicking emits event 1, hides the button and clears
 * the pending read-hint flag. scheduleFadeOut waits one second, then the overlay fades at 4 alpha
 * per second and removes itself from the world.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.ui.dialog.ConversationDialog;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public abstract class HintOverlay extends PhysicsActor {

    private boolean animating = true;
    private int index;
    private float hintTimer;

    private float delayTimer;
    private boolean fadingOut;
    public ConversationDialog dialog;

    public HintOverlay(int index) {

        this.index = index;

        // init runs before readBtn and handImage exist, so subclasses cannot use them there. The
        // width read just below is whatever size init set.
        init();

        this.readBtn = PocongGame.createImageButton("read_btn");
        addActor(this.readBtn);
        this.readBtn.setX(-this.getWidth() / 2);
        this.readBtn.setY(60);
        this.readBtn.getColor().a = 0;
        this.readBtn.setTouchable(Touchable.disabled);

        this.setTouchable(Touchable.enabled);

        this.handImage = PocongGame.createImage("hand");
        handImage.setTouchable(Touchable.disabled);
        addActor(this.handImage);
        this.handImage.setPosition(this.readBtn.getX() + 45, this.readBtn.getY() - 20);
        this.handImage.setVisible(false);
        this.handBaseY = this.handImage.getY();

        this.readBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                emitEvent(1);
                readBtn.getColor().a = 0;
                readBtn.setTouchable(Touchable.disabled);
                // Zeroing the timer stops onFrame's countdown from hiding things again later.
                hintTimer = 0;
                handImage.setVisible(false);

                if(PocongGame.saveData.isReadHintPending()) PocongGame.saveData.clearReadHint();
            }
        });
    }

    protected ImageButton readBtn;

    protected abstract void init();

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        if(this.hintTimer > 0) {

            this.hintTimer -= delta;

            if(this.hintTimer <= 0) {

                this.readBtn.getColor().a = 0;
                this.readBtn.setTouchable(Touchable.disabled);
                this.handImage.setVisible(false);
            }
        }

        if(this.fadingOut) {
            // At 4 per second, a fade from full alpha takes a quarter of a second.
            this.getColor().a -= (delta * 4);
            if(this.getColor().a < 0) {
                this.getColor().a = 0;
                this.worldScreen.removeActorLater(this);
            }
        }

        if(this.delayTimer > 0) {
            this.delayTimer -= delta;
            // One second after scheduleFadeOut, the fade starts.
            if(this.delayTimer < 0) {
                this.fadingOut = true;
            }
        }

        // bob the pointing hand up and down
        if(this.handVisible && this.handImage.getActions().size == 0) {

            if(this.handImage.getY() == handBaseY) {
                this.handImage.addAction(Actions.moveTo(this.handImage.getX(), this.handBaseY - 30, 1.3f, Interpolation.fade));
            } else {
                this.handImage.addAction(Actions.moveTo(this.handImage.getX(), this.handBaseY, 0.5f, Interpolation.fade));
            }
        }
    }

    public void scheduleFadeOut() {
        setPressed(true);
        this.delayTimer = 1f;
    }

    public int getIndex() {

        return this.index;
    }

    protected Image handImage;
    private boolean handVisible;
    private float handBaseY;

    public void showHint() {
        this.hintTimer = 0.2f;
        this.readBtn.getColor().a = 1;
        this.readBtn.setTouchable(Touchable.enabled);
        // The hand appears only while the save data still marks the read hint as pending, which
        // the button click clears.
        if(PocongGame.saveData.isReadHintPending()) {
            this.handImage.setVisible(true);
            this.handVisible = true;
        } else this.handVisible = false;
    }
}
