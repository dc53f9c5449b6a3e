/*
 * Advances the AssetManager from the screen's update loop while showing a logo read straight from
 * file. Each onUpdate calls assets.update, which returns true once the queue is empty; the loaded
 * flag makes the completion branch run only once. The logo texture belongs to this screen and is
 * freed by hide or dispose, whichever comes first.
 */
package app.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.core.BaseScreen;

/**
 * Shows the logo while the AssetManager loads its queue. When everything is in, the given sound
 * (a queued asset, or null for none) plays and the listener is called once.
 */
public class LoadingScreen extends BaseScreen {

    public interface LoadingListener {
        void onLoaded();
    }

    private AssetManager assets;
    private String logoFile;
    private String soundPath;
    private LoadingListener listener;
    private Texture logo;
    private Image logoImage;
    private boolean loaded;

    public LoadingScreen(AssetManager assets, String logoFile, String soundPath, LoadingListener listener) {
        this.assets = assets;
        this.logoFile = logoFile;
        this.soundPath = soundPath;
        this.listener = listener;
    }

    @Override
    protected void buildScreen() {
        // The atlas is not loaded yet, so the logo comes from its own file.
        logo = new Texture(Gdx.files.internal(logoFile));
        // Linear filtering smooths the logo when it is scaled.
        logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoImage = new Image(logo);
        addFrontActor(logoImage);
        center(logoImage);
    }

    @Override
    protected void onUpdate(float timeDelta) {
        if (loaded || !assets.update()) {
            return;
        }

        loaded = true;
        if (soundPath != null) {
            // The sound must have been queued in this same manager; get fails for an asset that is
            // not loaded.
            assets.get(soundPath, Sound.class).play();
        }
        listener.onLoaded();
    }

    /**
     * Nothing disposes this screen, so the logo is released as soon as another screen takes over.
     */
    @Override
    public void hide() {
        releaseLogo();
    }

    @Override
    public void dispose() {
        super.dispose();
        releaseLogo();
    }

    private void releaseLogo() {
        // The null check makes a second release, such as hide followed by dispose, do nothing.
        if (logo != null) {
            logoImage.remove();
            logo.dispose();
            logo = null;
        }
    }
}
