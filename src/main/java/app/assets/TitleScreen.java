/*
 * Builds the title screen from three layers: the level background, the title image centred and
 * faded in over one second, and an invisible full-stage actor in front that turns any tap into
 * notifyListener(1). keyDown sends the same code for BACK and ESCAPE.
 */
package app.assets;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.BaseScreen;

/**
 * The title shown after the ending: the title art over the level background. A tap anywhere, BACK
 * or ESCAPE send listener code 1.
 */
public class TitleScreen extends BaseScreen {

    @Override
    protected void buildScreen() {
        addBackgroundActor(PocongGame.getBackground(), true, false, 10.0f);

        Actor titleImage = PocongGame.createImage("out/title");
        addMainActor(titleImage);
        center(titleImage);
        // Alpha starts at 0 so the fade-in has something to fade from.
        titleImage.getColor().a = 0;
        titleImage.addAction(Actions.fadeIn(1.0f));

        // A full-stage actor on top takes the tap.
        Actor tapArea = new Actor();
        tapArea.setSize(getStageWidth(), getStageHeight());
        addFrontActor(tapArea);
        tapArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyListener(1);
            }
        });
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            notifyListener(1);
        }
        // The key is passed on to the base screen whether or not it was handled here.
        return super.keyDown(keycode);
    }
}
