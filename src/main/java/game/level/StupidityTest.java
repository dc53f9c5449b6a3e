/*
 * A counter actor with a read button that fades in while showButton keeps being called and fades
 * out 0.1 s after the calls stop. Clicking it emits event 1. The nested PurchaseDialog is a
 * full-screen group with a centred paper panel, a title, a close button firing GameEvent 1 and a
 * price tag showing the count. When the player's coins cover the count, it also has a try button
 * firing GameEvent 2.
 */
package game.level;

import app.assets.PocongGame;
import app.core.BaseGame;
import app.core.UiUtils;
import app.event.GameEvent;
import app.physics.PhysicsActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class StupidityTest extends PhysicsActor {

    // Dialog

    public static class PurchaseDialog extends Group {

        public PurchaseDialog(String what, int count) {

            // With transforms off, the group applies no rotation or scale matrix to its children;
            // only its position offsets them.
            setTransform(false);

            // Sized to the whole world so the centring below works against the full screen.
            setSize(BaseGame.getWorldWidth(), BaseGame.getWorldHeight());

            // The 47-unit borders keep the corners unstretched when the panel is sized to 450×370.
            NinePatch paperPatch = new NinePatch(PocongGame.findRegion("ivt_bg"), 47, 47, 47, 47);

            Image paper = new Image(paperPatch);
            paper.setSize(450, 370);
            addActor(paper);
            paper.setX((this.getWidth() - paper.getWidth()) / 2);
            paper.setY((this.getHeight() - paper.getHeight()) / 2);

            Actor label = UiUtils.createLabel(what, PocongGame.font40, new Color(0x474202ff));
            addActor(label);
            label.setX((this.getWidth() - label.getWidth()) / 2);
            label.setY(paper.getTop() - label.getHeight() - 60);

            ImageButton close = PocongGame.createImageButton("ivt_close_btn");
            addActor(close);

            // The close button's centre sits 20 units inside the paper's top-right corner.
            close.setX(paper.getRight() - close.getWidth() / 2 - 20);
            close.setY(paper.getTop() - close.getHeight() / 2 - 20);

            close.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The event is fired from the dialog, so listeners on it or its ancestors see
                    // code 1 as a close request.
                    fire(new GameEvent(1));
                }
            });

            Image tag = PocongGame.createImage("out/shop_price_tag_ticket");
            addActor(tag);
            tag.setX((this.getWidth() - tag.getWidth()) / 2);
            tag.setY(paper.getY() + 130);

            Actor countLabel = UiUtils.createLabel(count + "", PocongGame.font30, new Color(0x2d1911ff));
            addActor(countLabel);

            // The count is right-aligned 20 units inside the tag's right edge.
            countLabel.setX(tag.getRight() - countLabel.getWidth() - 20);
            countLabel.setY(tag.getY() + 3);

            // not enough tickets: no try button
            if(count > PocongGame.saveData.getCoins()) return;


            // Reached only when count ≤ coins, so an exact match still shows the button.
            ImageButton txt = PocongGame.createImageButton("out/try_btn");
            addActor(txt);
            txt.setX((this.getWidth() - txt.getWidth()) / 2);
            txt.setY(paper.getY() + 50);

            txt.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new GameEvent(2));
                }
            });
        }
    }

    /**
     * Time left before the read button hides. Each showButton call resets it to 0.1 s.
     */
    private float cooldown;
    private ImageButton readButton;

    public StupidityTest() {

        this.setHeld(true);
        this.ignoreCollision = true;
        setSize(170, 220);

        Image img = PocongGame.createImage("stupidity_test_counter");
        addActor(img);
        img.setPosition(-img.getWidth() / 2, -img.getHeight() / 2);

        img = PocongGame.createImage("stupidity_test");
        addActor(img);
        img.setX(-img.getWidth() / 2);
        img.setY(65);

        this.readButton = PocongGame.createImageButton("read_btn");
        addActor(this.readButton);
        this.readButton.setX(-this.readButton.getWidth() / 2);
        this.readButton.setY(20);
        this.readButton.getColor().a = 0;
        this.readButton.setTouchable(Touchable.disabled);

        this.setTouchable(Touchable.enabled);

        this.readButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                emitEvent(1);
            }
        });
    }

    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        if(this.cooldown > 0) {

            this.cooldown -= delta;

            // The button hides only once the countdown drops below zero.
            if(this.cooldown < 0) {

                this.readButton.addAction(Actions.alpha(0, 0.3f));
                this.readButton.setTouchable(Touchable.disabled);
            }
        }
    }

    public void showButton() {

        // The fade-in is queued only when the button is hidden. Repeated calls while it is visible
        // just renew the timer.
        if(this.cooldown <= 0) {

            this.readButton.addAction(Actions.alpha(1, 0.3f));
            this.readButton.setTouchable(Touchable.enabled);
        }

        this.cooldown = 0.1f;
    }

}
