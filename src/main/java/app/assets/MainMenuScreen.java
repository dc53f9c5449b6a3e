/*
 * Builds the main menu and turns taps into numbered events for the screen's listener: 1 play, 2
 * back (also the Back and Escape keys), 5 the animated widget's tap area, 6 save, 7 credits and 8
 * more games. Event 9 is sent when the settings dialog closes after a language change. On build,
 * fadeInMenu slides the title down from above the stage and raises the stacked buttons from below.
 * Play and credits run fadeOutMenu and then notify 0.5 s later, once those 0.5 s animations have
 * finished. Coins held in PocongGame.stageCount are paid out with a sound-and-slide notice, and
 * the screen frees the Animator it owns in dispose.
 */
package app.assets;

import app.animation.Animator;
import app.core.AnimatedActor;
import app.core.BaseScreen;
import app.core.Scheduler;
import app.core.UiUtils;
import app.event.ActionListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class MainMenuScreen extends BaseScreen {
    public static float introDelay;
    private SoundToggle soundToggle;
    private ImageButton saveButton;
    private ImageButton settingsButton;
    private ImageButton backButton;
    private Image titleImage;
    /**
     * Resting Y of the title, 10 units below the stage top; fadeInMenu animates the title to it
     * from the off-screen start set in buildScreen.
     */
    private float titleTargetY;
    private ImageButton playButton;
    private ImageButton moreGamesButton;
    private ImageButton creditsButton;
    private ImageButton logoButton;
    private AnimatedActor facebookWidget;
    private Animator animation;
    private SettingsDialog settingsDialog;

    /**
     * Reverses fadeInMenu over the same 0.5 s. The title rises to just above the stage top, the
     * three main buttons fade while dropping to y = -120 below the bottom, and the corner buttons
     * only fade. The optional buttons are null-checked because saveButton, for one, exists only
     * when GameConfig.saveEnabled is set.
     */
    private void fadeOutMenu() {
        this.titleImage.addAction(Actions.moveTo(this.titleImage.getX(), getStageHeight() + 2.0f, 0.5f, Interpolation.fade));
        this.playButton.addAction(Actions.fadeOut(0.5f));
        this.moreGamesButton.addAction(Actions.fadeOut(0.5f));
        this.creditsButton.addAction(Actions.fadeOut(0.5f));
        this.playButton.addAction(Actions.moveTo(this.playButton.getX(), -120.0f, 0.5f, Interpolation.fade));
        this.moreGamesButton.addAction(Actions.moveTo(this.moreGamesButton.getX(), -120.0f, 0.5f, Interpolation.fade));
        this.creditsButton.addAction(Actions.moveTo(this.creditsButton.getX(), -120.0f, 0.5f, Interpolation.fade));
        if (this.logoButton != null) {
            this.logoButton.addAction(Actions.alpha(0.0f, 0.5f));
        }
        if (this.soundToggle != null) {
            this.soundToggle.addAction(Actions.alpha(0.0f, 0.5f));
        }
        if (this.saveButton != null) {
            this.saveButton.addAction(Actions.alpha(0.0f, 0.5f));
        }
        if (this.settingsButton != null) {
            this.settingsButton.addAction(Actions.alpha(0.0f, 0.5f));
        }
        if (this.facebookWidget != null) {
            this.facebookWidget.addAction(Actions.alpha(0.0f, 0.5f));
        }
    }

    /**
     * Called when the dialog reports id 0. The language was already saved and applied inside the
     * dialog, so this only picks the follow-up. A changed language raises event 9 and leaves the
     * dialog attached. An unchanged one removes the dialog and clears the field, so the next
     * openSettings builds a fresh one.
     */
    private void onSettingsClosed() {
        if (this.settingsDialog.isLanguageChanged()) {
            Gdx.app.log("Intro", "refresh");
            notifyListener(9);
        } else {
            detachActor(this.settingsDialog);
            this.settingsDialog = null;
        }
    }

    private void showCoinBonus(int amount) {
        CoinBonusBox box = new CoinBonusBox(amount);
        addFrontActor(box);
        centerHorizontally(box);
        // The notice is centred across the stage, with its top edge 120 units below the stage top.
        box.setY((getStageHeight() - box.getHeight()) - 120.0f);
        // Plays five coin sounds at 0.2 s steps (0.2 to 1.0 s). At 2.0 s the notice slides to 10
        // units above the stage top over 1 s. The amount shown does not change this timing.
        scheduleTask(0.2f, new Scheduler.Callback() {

            @Override
            public void run() {
                PocongGame.soundPlayer.play("coin.ogg");
            }
        });
        scheduleTask(0.4f, new Scheduler.Callback() {

            @Override
            public void run() {
                PocongGame.soundPlayer.play("coin.ogg");
            }
        });
        scheduleTask(0.6f, new Scheduler.Callback() {

            @Override
            public void run() {
                PocongGame.soundPlayer.play("coin.ogg");
            }
        });
        scheduleTask(0.8f, new Scheduler.Callback() {

            @Override
            public void run() {
                PocongGame.soundPlayer.play("coin.ogg");
            }
        });
        scheduleTask(1.0f, new Scheduler.Callback() {

            @Override
            public void run() {
                PocongGame.soundPlayer.play("coin.ogg");
            }
        });
        scheduleTask(2.0f, new Scheduler.Callback() {

            @Override
            public void run() {
                // circleIn starts slowly and speeds up, so the notice accelerates as it leaves the
                // top.
                box.addAction(Actions.moveTo(box.getX(), MainMenuScreen.this.getStageHeight() + 10.0f, 1.0f, Interpolation.circleIn));
            }
        });
    }

    /**
     * Starts the entrance animations. It must run after the buttons are placed, because each
     * moveTo takes the button's current Y as its target before setY drops the button to -60. The
     * action records its start point on its first update, so play, built at y = 170, rises from
     * -60 back to 170 with a swingOut overshoot.
     */
    private void fadeInMenu() {
        this.titleImage.addAction(Actions.moveTo(this.titleImage.getX(), this.titleTargetY, 0.5f, Interpolation.swingOut));
        // Alpha is zeroed first so fadeIn runs from fully transparent rather than from the
        // button's current alpha.
        this.playButton.getColor().a = 0.0f;
        this.playButton.addAction(Actions.fadeIn(0.5f));
        this.playButton.addAction(Actions.moveTo(this.playButton.getX(), this.playButton.getY(), 0.5f, Interpolation.swingOut));
        this.playButton.setY(-60.0f);
        this.moreGamesButton.getColor().a = 0.0f;
        this.moreGamesButton.addAction(Actions.fadeIn(0.5f));
        this.moreGamesButton.addAction(Actions.moveTo(this.moreGamesButton.getX(), this.moreGamesButton.getY(), 0.5f, Interpolation.swingOut));
        this.moreGamesButton.setY(-60.0f);
        this.creditsButton.getColor().a = 0.0f;
        this.creditsButton.addAction(Actions.fadeIn(0.5f));
        this.creditsButton.addAction(Actions.moveTo(this.creditsButton.getX(), this.creditsButton.getY(), 0.5f, Interpolation.swingOut));
        this.creditsButton.setY(-60.0f);
        if (this.logoButton != null) {
            this.logoButton.addAction(Actions.alpha(1.0f, 0.5f));
        }
        if (this.soundToggle != null) {
            this.soundToggle.getColor().a = 0.0f;
            this.soundToggle.addAction(Actions.alpha(1.0f, 0.5f));
        }
        if (this.saveButton != null) {
            this.saveButton.getColor().a = 0.0f;
            this.saveButton.addAction(Actions.alpha(1.0f, 0.5f));
        }
        // settingsButton already has alpha 0 from buildScreen, so only the fade to 1 is needed
        // here.
        if (this.settingsButton != null) {
            this.settingsButton.addAction(Actions.alpha(1.0f, 0.5f));
        }
    }

    /**
     * Creates a stage-sized dialog on each call and listens for id 0, the event the dialog's close
     * button fires; other ids are ignored.
     */
    private void openSettings() {
        this.settingsDialog = new SettingsDialog(getStageWidth(), getStageHeight());
        addMainActor(this.settingsDialog);
        this.settingsDialog.addListener(new ActionListener() {

            @Override
            protected void onAction(int id, Actor actor) {
                if (id == 0) {
                    MainMenuScreen.this.onSettingsClosed();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // The Animator is freed before the base class dispose, and the field is cleared so no
        // later call reaches a freed Animator through it.
        this.animation.dispose();
        this.animation = null;
        super.dispose();
    }

    @Override
    protected void buildScreen() {
        addBackgroundActor(PocongGame.getBackground(), true, false, 10.0f);
        this.titleImage = PocongGame.createImage("out/title");
        addMainActor(this.titleImage);
        centerHorizontally(this.titleImage);
        // Starts 4 units above the stage top, so the title stays hidden until fadeInMenu slides it
        // to titleTargetY.
        this.titleImage.setY(getStageHeight() + 4.0f);
        this.titleTargetY = (getStageHeight() - this.titleImage.getHeight()) - 10.0f;
        this.playButton = PocongGame.createImageButton("out/play_btn");
        centerHorizontally(this.playButton);
        // Play sits at y = 170, and each button below it is 70 units lower: more games at 100 and
        // credits at 30.
        this.playButton.setY(170.0f);
        addMainActor(this.playButton);
        this.playButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The 0.5 s delay matches the length of fadeOutMenu's animations. Disabling touch
                // stops a second tap from scheduling a second event 1.
                MainMenuScreen.this.scheduleTask(0.5f, new Scheduler.Callback() {

                    @Override
                    public void run() {
                        MainMenuScreen.this.notifyListener(1);
                    }
                });
                MainMenuScreen.this.playButton.setTouchable(Touchable.disabled);
                MainMenuScreen.this.fadeOutMenu();
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        this.moreGamesButton = PocongGame.createImageButton("out/moregames_btn");
        centerHorizontally(this.moreGamesButton);
        this.moreGamesButton.setY(this.playButton.getY() - 70.0f);
        addMainActor(this.moreGamesButton);
        this.moreGamesButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                PocongGame.logEvent("more_games_clicked");
                MainMenuScreen.this.notifyListener(8);
            }
        });
        if (!GameConfig.moreGamesEnabled) {
            this.moreGamesButton.setVisible(false);
        }
        this.creditsButton = PocongGame.createImageButton("out/credits_btn");
        centerHorizontally(this.creditsButton);
        this.creditsButton.setVisible(GameConfig.creditsEnabled);
        // When more games is hidden, credits moves up to 85 below play (y = 85 with play at 170)
        // instead of leaving a 140-unit gap.
        if (this.moreGamesButton.isVisible()) {
            this.creditsButton.setY(this.moreGamesButton.getY() - 70.0f);
        } else {
            this.creditsButton.setY(this.playButton.getY() - 85.0f);
        }
        addMainActor(this.creditsButton);
        this.creditsButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                MainMenuScreen.this.scheduleTask(0.5f, new Scheduler.Callback() {

                    @Override
                    public void run() {
                        MainMenuScreen.this.notifyListener(7);
                    }
                });
                MainMenuScreen.this.creditsButton.setTouchable(Touchable.disabled);
                MainMenuScreen.this.fadeOutMenu();
                PocongGame.soundPlayer.play("button.ogg");
            }
        });
        this.settingsButton = PocongGame.createImageButton("setting_btn");
        addMainActor(this.settingsButton);
        this.settingsButton.setX((getStageWidth() - this.settingsButton.getWidth()) - 10.0f);
        this.settingsButton.setY(10.0f);
        // Starts transparent so the alpha action in fadeInMenu can fade it in.
        this.settingsButton.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.settingsButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                PocongGame.soundPlayer.play("button.ogg");
                MainMenuScreen.this.openSettings();
            }
        });
        if (GameConfig.saveEnabled) {
            this.saveButton = PocongGame.createImageButton("out/save_btn");
            addMainActor(this.saveButton);
            // Top-right corner, 10 units in from both edges; the settings button takes the
            // matching bottom-right corner.
            this.saveButton.setX((getStageWidth() - this.saveButton.getWidth()) - 10.0f);
            this.saveButton.setY((getStageHeight() - this.saveButton.getHeight()) - 10.0f);
            this.saveButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MainMenuScreen.this.notifyListener(6);
                }
            });
        }
        this.animation = new Animator("scml/suster.scml", null, "scml");
        this.facebookWidget = new AnimatedActor(this.animation);
        addMainActor(this.facebookWidget);
        this.animation.setAnimation("fb");
        this.facebookWidget.setPosition(70.0f, 10.0f);
        // Invisible 200 x 200 actor that takes taps for the animated widget; it draws nothing, so
        // only its bounds matter.
        Actor facebookButton = new Actor();
        facebookButton.setSize(200.0f, 200.0f);
        facebookButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                PocongGame.logEvent("like _fb_clicked");
                MainMenuScreen.this.notifyListener(5);
            }
        });
        addMainActor(facebookButton);
        // Centred on the widget's position rather than its bounds. With the widget at (70, 10),
        // the area spans x -30 to 170 and y -90 to 110, partly off the stage.
        facebookButton.setPosition(this.facebookWidget.getX() - (facebookButton.getWidth() / 2.0f), this.facebookWidget.getY() - (facebookButton.getHeight() / 2.0f));
        // Called after every button is placed, since fadeInMenu reads their Y values as animation
        // targets.
        fadeInMenu();
        // Pays pending coins into saveData, shows the notice and logs the amount. It then resets
        // the counter so the next build of this screen does not pay them again.
        if (PocongGame.stageCount > 0) {
            PocongGame.saveData.addCoins(PocongGame.stageCount);
            showCoinBonus(PocongGame.stageCount);
            PocongGame.logEvent("bonuscoins_" + PocongGame.stageCount);
            PocongGame.stageCount = 0;
        }
        if (GameConfig.backButtonEnabled) {
            this.backButton = PocongGame.createImageButton("out/back_btn");
            addMainActor(this.backButton);
            this.backButton.setX(20.0f);
            this.backButton.setY((getStageHeight() - this.backButton.getHeight()) - 10.0f);
            this.backButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MainMenuScreen.this.notifyListener(2);
                }
            });
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and Escape act like the back button even when GameConfig.backButtonEnabled hides
        // it, and returning true consumes the key.
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            notifyListener(2);
            return true;
        }
        return super.keyDown(keycode);
    }

    /**
     * Notice panel sized to its background image. Transform is off, so it draws without a
     * transform matrix but cannot be scaled or rotated as a group.
     */
    private static class CoinBonusBox extends Group {
        public CoinBonusBox(int coinCount) {
            setTransform(false);
            Actor bg = PocongGame.createImage("out/coin_bonus_box");
            addActor(bg);
            setSize(bg.getWidth(), bg.getHeight());
            Actor label = UiUtils.createLabel("" + coinCount, PocongGame.font40, new Color(-1499027713));
            addActor(label);
            // Right-aligns the count with its right edge 62 units (10 + 52) in from the panel's
            // right edge, so longer numbers grow leftwards.
            label.setX((getWidth() - label.getWidth()) - 10.0f - 52.0f);
            label.setY(76.0f);
        }
    }
}
