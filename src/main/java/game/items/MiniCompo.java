/*
 * Music player item that starts working once play is called and then runs for 25 seconds of frame
 * time. It starts a music track, swaps to a second sprite and attaches two speaker images. Every
 * second it gives itself an upward velocity and pulses the speakers. When the timer passes zero,
 * onFrame fades the track out over one second and schedules removal; until play runs, musicTime is
 * zero and onFrame adds nothing.
 */
package game.items;

import app.assets.PocongGame;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class MiniCompo extends Item{
    private float musicTime;
    private float pulseTimer;
    private float beatTimer;

    private Image speakerLeft;
    private Image speakerRight;

    public MiniCompo(){
        super(6);
        setSize(38, 28);
        setImage(PocongGame.createImage("mini_compo"));
        texturePath = "out/mini_compo_icon";
        displayName = PocongGame.localizer.getString(18);
        description = PocongGame.localizer.getString(19);

        speakerLeft = PocongGame.createImage("mini_compo_speaker");
        speakerRight = PocongGame.createImage("mini_compo_speaker");

        cullPadding = 100;
    }

    /**
     * Scales each speaker to 1.2 over 0.3 s while a 0.3 s delay holds back the scale down to 1
     * until the grow ends, so one pulse takes 0.6 s and fits inside the 1 s interval.
     */
    private void pulseSpeakers(){
        speakerLeft.addAction(Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.exp10));
        DelegateAction d = Actions.delay(0.3f);
        d.setAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.exp10));
        d.setActor(speakerLeft);

        speakerLeft.addAction(d);

        speakerRight.addAction(Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.exp10));
        DelegateAction d2 = Actions.delay(0.3f);
        d2.setAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.exp10));
        d2.setActor(speakerRight);

        speakerRight.addAction(d2);
    }

    public float getMusicTime() {
        return musicTime;
    }

    @Override
    public void onFrame(float deltaTime) {
        super.onFrame(deltaTime);
        if(musicTime > 0){
            musicTime -= deltaTime;
            if(musicTime < 0){
                PocongGame.soundPlayer.fadeOutMusic("music_magic.ogg", 1f);
                worldScreen.removeActorLater(this);
            }

            beatTimer -= deltaTime;
            // The first beat comes 0.2 s after play, then one follows each second.
            if(beatTimer < 0){
                beatTimer = 1;
                setVelocityY(100);
            }

            pulseTimer -= deltaTime;
            // pulseTimer starts at 0 in play, so the first pulse runs on the first frame after
            // play.
            if(pulseTimer < 0){
                pulseTimer = 1;
                pulseSpeakers();
            }
        }
    }

    public void play(){
        setPressed(true);
        musicTime = 25;
        beatTimer = 0.2f;
        pulseTimer = 0f;

        fadeSpeed = 50f;

        PocongGame.soundPlayer.playMusic("music_magic.ogg");

        setImage(PocongGame.createImage("mini_compo2"));

        // attach the speakers
        addActor(speakerLeft);
        // Centring the origin makes the pulse scale about the speaker's middle.
        speakerLeft.setOrigin(speakerLeft.getWidth() / 2, speakerLeft.getHeight() / 2);
        speakerLeft.setPosition(1.7f, 2.2f);

        addActor(speakerRight);
        speakerRight.setOrigin(speakerRight.getWidth() / 2, speakerRight.getHeight() / 2);
        // Mirrors the left speaker by placing it 1.7 in from the right edge at x = 69.
        speakerRight.setPosition(69 - speakerRight.getWidth() - 1.7f, 2.2f);

        childrenOffsetX = imageOffsetX;
        childrenOffsetY = imageOffsetY;
        children.setTransform(true);
    }

}
