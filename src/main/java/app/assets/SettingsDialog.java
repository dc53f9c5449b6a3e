/*
 * Builds a stage-sized overlay with a nine-patch panel that holds three language flags, a sound
 * toggle and a privacy-policy link. A flag tap moves the tick, plays the button sound, and saves
 * and applies that language at once. The close button only fires GameEvent(0), which leaves it to
 * the owner to call isLanguageChanged and remove the dialog. Language codes are 0 English, 1
 * Indonesia and 2 Malay.
 */
package app.assets;

import app.core.UiUtils;
import app.event.GameEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SettingsDialog extends Group {
    private ImageButton enFlagButton;
    private ImageButton idFlagButton;
    /**
     * Language read from saveData when the dialog was built; isLanguageChanged compares against
     * it.
     */
    private int initialLanguage;
    private ImageButton myFlagButton;
    private int selectedLanguage;
    /**
     * Created on the first moveTickTo call and only moved after that.
     */
    private Image tickIcon;

    public SettingsDialog(float width, float height) {
        setTransform(false);
        setSize(width, height);
        // Empty full-size actor under the panel. It draws nothing, but it is hit by taps outside
        // the panel, so those taps don't reach actors behind the dialog.
        Actor dimmer = new Actor();
        dimmer.setSize(width, height);
        addActor(dimmer);
        // 47-unit borders on every side keep the corners unstretched when the panel is sized to
        // 512 x 382 below.
        NinePatch bgPatch = new NinePatch(PocongGame.findRegion("ivt_bg"), 47, 47, 47, 47);
        Actor panel = new Image(bgPatch);
        addActor(panel);
        panel.setSize(512.0f, 382.0f);
        panel.setX((getWidth() - panel.getWidth()) / 2.0f);
        panel.setY((getHeight() - panel.getHeight()) / 2.0f);
        Actor closeButton = PocongGame.createImageButton("ivt_close_btn");
        addActor(closeButton);
        // The close button sits 50 units in from the panel's top-right corner.
        closeButton.setX(panel.getRight() - 50.0f);
        closeButton.setY(panel.getTop() - 50.0f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SettingsDialog.this.fire(new GameEvent(0));
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        this.idFlagButton = PocongGame.createImageButton("flag_id");
        addActor(this.idFlagButton);
        // Size and position are set before addFlagLabel, which reads them to centre the name 30
        // units below the flag.
        this.idFlagButton.setSize(89.0f, 89.0f);
        this.idFlagButton.setY(panel.getTop() - 130.0f);
        // Flags are placed by offsets from the panel's centre: -166, -44 and +71. With 89-wide
        // buttons they span -166 to -77, -44 to 45 and 71 to 160.
        this.idFlagButton.setX((panel.getX() + (panel.getWidth() / 2.0f)) - 166.0f);
        addFlagLabel("Indonesia", this.idFlagButton);
        this.idFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SettingsDialog.this.moveTickTo(SettingsDialog.this.idFlagButton);
                PocongGame.soundPlayer.play("button.ogg");
                SettingsDialog.this.selectLanguage(1);
            }
        });
        this.myFlagButton = PocongGame.createImageButton("flag_my");
        addActor(this.myFlagButton);
        this.myFlagButton.setSize(89.0f, 89.0f);
        this.myFlagButton.setY(panel.getTop() - 130.0f);
        this.myFlagButton.setX((panel.getX() + (panel.getWidth() / 2.0f)) - 44.0f);
        addFlagLabel("Malay", this.myFlagButton);
        this.myFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SettingsDialog.this.moveTickTo(SettingsDialog.this.myFlagButton);
                PocongGame.soundPlayer.play("button.ogg");
                SettingsDialog.this.selectLanguage(2);
            }
        });
        this.enFlagButton = PocongGame.createImageButton("flag_en");
        addActor(this.enFlagButton);
        this.enFlagButton.setSize(89.0f, 89.0f);
        this.enFlagButton.setY(panel.getTop() - 130.0f);
        this.enFlagButton.setX((panel.getX() + (panel.getWidth() / 2.0f)) + 71.0f);
        addFlagLabel("English", this.enFlagButton);
        this.enFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SettingsDialog.this.moveTickTo(SettingsDialog.this.enFlagButton);
                PocongGame.soundPlayer.play("button.ogg");
                SettingsDialog.this.selectLanguage(0);
            }
        });
        this.initialLanguage = PocongGame.saveData.getLang();
        this.selectedLanguage = this.initialLanguage;
        // A stored code other than 0, 1 or 2 leaves the tick uncreated until a flag is tapped.
        if (this.initialLanguage == 0) {
            moveTickTo(this.enFlagButton);
        } else if (this.initialLanguage == 2) {
            moveTickTo(this.myFlagButton);
        } else if (this.initialLanguage == 1) {
            moveTickTo(this.idFlagButton);
        }
        Actor soundBg = PocongGame.createImage("sound_bg");
        addActor(soundBg);
        soundBg.setX(panel.getX() + ((panel.getWidth() - soundBg.getWidth()) / 2.0f));
        soundBg.setY(panel.getTop() - 255.0f);
        Actor soundToggle = new SoundToggle();
        addActor(soundToggle);
        soundToggle.setX(soundBg.getX() + ((soundBg.getWidth() - soundToggle.getWidth()) / 2.0f));
        soundToggle.setY(soundBg.getY() + ((soundBg.getHeight() - soundToggle.getHeight()) / 2.0f));
        Actor privacyButton = new TextButton2("Privacy Policy");
        addActor(privacyButton);
        privacyButton.setY(panel.getY() + 40.0f);
        privacyButton.setX(panel.getX() + ((panel.getWidth() - privacyButton.getWidth()) / 2.0f));
        privacyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://studio.example/privacy_policy.txt");
            }
        });
    }

    private void addFlagLabel(String text, Actor flagButton) {
        // Color(255) is RGBA8888 0x000000FF, opaque black.
        Label label = UiUtils.createLabel(text, PocongGame.font30, new Color(255));
        addActor(label);
        // The bounds shrink with the 0.8 font scale so centring uses the drawn width. A 100-wide
        // label becomes 80 wide and is placed 40 units left of the flag's centre.
        label.setSize(label.getWidth() * 0.8f, label.getHeight() * 0.8f);
        label.setFontScale(0.8f);
        label.setX((flagButton.getX() + (flagButton.getWidth() / 2.0f)) - (label.getWidth() / 2.0f));
        label.setY(flagButton.getY() - 30.0f);
    }

    /**
     * The tick is added after the three flags, so it draws on top of them, 27 units right of and
     * 45 units up from the flag's lower-left corner.
     */
    private void moveTickTo(Actor target) {
        if (this.tickIcon == null) {
            this.tickIcon = PocongGame.createImage("tick");
            addActor(this.tickIcon);
        }
        this.tickIcon.setX(target.getX() + 27.0f);
        this.tickIcon.setY(target.getY() + 45.0f);
    }

    /**
     * Picking the initial language again makes isLanguageChanged false, even though setLang and
     * setLanguage have already run.
     */
    private void selectLanguage(int lang) {
        // Saving and applying happen on every tap, not on close, so closing keeps whichever flag
        // was picked last.
        this.selectedLanguage = lang;
        PocongGame.saveData.setLang(lang);
        PocongGame.localizer.setLanguage(lang);
    }

    /**
     * True only when the last pick differs from the language at construction. MainMenuScreen
     * checks this on close to choose between sending event 9 and removing the dialog.
     */
    public boolean isLanguageChanged() {
        return this.initialLanguage != this.selectedLanguage;
    }
}
