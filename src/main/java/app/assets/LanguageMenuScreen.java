/*
 * Shows three flag buttons in a row, each with its name underneath. A tap reports the flag to the
 * screen's listener as event 1 with a language code: 1 for Indonesia, 2 for Malay and 0 for
 * English, the same codes SettingsDialog uses. Every tap also plays the button sound.
 */
package app.assets;

import app.core.BaseScreen;
import app.core.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class LanguageMenuScreen extends BaseScreen {
    @Override
    protected void buildScreen() {
        Actor idFlag = PocongGame.createImageButton("out/flag_id");
        addMainActor(idFlag);
        // Puts the flag's right edge 150 units left of the stage centre; on an 800-wide stage a
        // 100-wide flag lands at x = 400 - 100 - 150 = 150.
        idFlag.setX(((getStageWidth() / 2.0f) - idFlag.getWidth()) - 150.0f);
        centerVertically(idFlag);
        idFlag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LanguageMenuScreen.this.notifyListenerWith(1, 1);
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        // Color(-1) is RGBA8888 0xFFFFFFFF, opaque white.
        Actor idLabel = UiUtils.createLabel("Indonesia", PocongGame.font50, new Color(-1));
        addMainActor(idLabel);
        // The label's top edge meets the flag's bottom edge, and the next line centres it under
        // the flag.
        idLabel.setY(idFlag.getY() - idLabel.getHeight());
        idLabel.setX(idFlag.getX() + ((idFlag.getWidth() - idLabel.getWidth()) / 2.0f));
        Actor myFlag = PocongGame.createImageButton("out/flag_my");
        addMainActor(myFlag);
        myFlag.setX((getStageWidth() / 2.0f) - (myFlag.getWidth() / 2.0f));
        centerVertically(myFlag);
        myFlag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LanguageMenuScreen.this.notifyListenerWith(1, 2);
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        Actor myLabel = UiUtils.createLabel("Malay", PocongGame.font50, new Color(-1));
        addMainActor(myLabel);
        myLabel.setY(myFlag.getY() - myLabel.getHeight());
        myLabel.setX(myFlag.getX() + ((myFlag.getWidth() - myLabel.getWidth()) / 2.0f));
        Actor enFlag = PocongGame.createImageButton("out/flag_en");
        addMainActor(enFlag);
        // English mirrors Indonesia: its left edge sits 150 units right of centre. It copies the
        // Malay flag's Y so the row stays level, instead of centring on its own height.
        enFlag.setX((getStageWidth() / 2.0f) + 150.0f);
        enFlag.setY(myFlag.getY());
        enFlag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LanguageMenuScreen.this.notifyListenerWith(1, 0);
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        Actor enLabel = UiUtils.createLabel("English", PocongGame.font50, new Color(-1));
        addMainActor(enLabel);
        enLabel.setY(myLabel.getY());
        enLabel.setX(enFlag.getX() + ((enFlag.getWidth() - enLabel.getWidth()) / 2.0f));
    }
}
