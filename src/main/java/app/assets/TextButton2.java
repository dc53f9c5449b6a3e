/*
 * Text-only button: a group sized to its label, with a background image shown only while it is
 * pressed. A capture listener makes the group the target of every event from its children, and
 * callers attach their own click listeners to the group.
 */
package app.assets;

import app.core.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TextButton2 extends Group {
    private final Image background;
    private final Label label;

    public TextButton2(String text) {
        setTransform(false);
        this.label = UiUtils.createLabel(text, PocongGame.font40, new Color(792277247));
        // The group's bounds equal the label's, and the background is centred on them, so a larger
        // background extends past the touch area.
        setSize(this.label.getWidth(), this.label.getHeight());
        this.background = PocongGame.createImage("out/textbtn_bg");
        addActor(this.background);
        this.background.setX((getWidth() - this.background.getWidth()) / 2.0f);
        this.background.setY((getHeight() - this.background.getHeight()) / 2.0f);
        // Hidden until a touch lands on the group.
        this.background.setVisible(false);
        addActor(this.label);
        // Route all events from children to this group so it acts as a single button
        addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                event.setTarget(TextButton2.this);
                return true;
            }
        });
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                TextButton2.this.background.setVisible(true);
                // Returning super's result, which is true for a first-pointer press, makes this
                // listener receive the matching touchUp that hides the background again.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                TextButton2.this.background.setVisible(false);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void setText(String text) {
        this.label.setText(text);
        // pack re-measures the label for the new text, then the group is resized and the
        // background re-centred. The group's own position does not change, so callers that centred
        // the button must centre it again.
        this.label.pack();
        setSize(this.label.getWidth(), this.label.getHeight());
        this.background.setX((getWidth() - this.background.getWidth()) / 2.0f);
        this.background.setY((getHeight() - this.background.getHeight()) / 2.0f);
    }
}
