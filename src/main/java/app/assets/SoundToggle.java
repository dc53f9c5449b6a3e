/*
 * Each tap flips the saved mute flag, shows the matching one of two stacked icons, and passes the
 * new state to the sound player.
 */
package app.assets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SoundToggle extends Group {
    private Image soundOnIcon;
    private Image soundOffIcon;

    public SoundToggle() {
        setTransform(false);
        this.soundOnIcon = PocongGame.createImage("out/sound_on_btn");
        this.soundOffIcon = PocongGame.createImage("out/sound_off_btn");
        // The group takes the sound-on icon's size, and both icons sit at the group's origin.
        setSize(this.soundOnIcon.getWidth(), this.soundOnIcon.getHeight());
        addActor(this.soundOnIcon);
        addActor(this.soundOffIcon);
        refreshIcons();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The saved flag is flipped first so that refreshIcons and setMuted both read the
                // new value.
                PocongGame.saveData.setMuted(!PocongGame.saveData.isMuted());
                SoundToggle.this.refreshIcons();
                PocongGame.soundPlayer.setMuted(PocongGame.saveData.isMuted());
            }
        });
    }

    /**
     * Reads saveData rather than local state, so the call in the constructor also matches the icon
     * to the stored setting.
     */
    private void refreshIcons() {
        if (PocongGame.saveData.isMuted()) {
            this.soundOnIcon.setVisible(false);
            this.soundOffIcon.setVisible(true);
            return;
        }
        this.soundOnIcon.setVisible(true);
        this.soundOffIcon.setVisible(false);
    }
}
