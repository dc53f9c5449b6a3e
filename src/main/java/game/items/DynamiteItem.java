/*
 * Dynamite item of type 12 that explodes five seconds after use and breaks or damages nearby
 * MetalBlock bodies. onUse starts the countdown and shows a timer label. Each onFrame subtracts
 * the frame time and updates the label when the rounded-up seconds drop. At zero, explode places
 * an Explosion, schedules this item's removal and grades each MetalBlock by its squared distance.
 */
package game.items;

import app.assets.PocongGame;
import app.core.UiUtils;
import app.physics.PhysicsActor;
import game.level.Explosion;
import game.level.MetalBlock;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DynamiteItem extends Item{
    private Label timerLabel;
    private float countdown;
    private int shownSeconds;
    private Explosion explosion;
    private boolean ticking;

    public DynamiteItem(){
        super(12);
        setSize(40, 24);
        setImage(PocongGame.createImage("dynamite"));
        imageShiftY = -5;
        texturePath = "out/dynamite_icon";
        displayName = PocongGame.localizer.getString(30);
        description = PocongGame.localizer.getString(31);

        // Hidden until onUse, which replaces this initial text with the starting count; shifting
        // it left by half its width centres it on the item's origin.
        timerLabel = UiUtils.createLabel("3", PocongGame.font50, new Color(0xfaf1d4ff));
        addActor(timerLabel);
        timerLabel.setY(12);
        timerLabel.setX(-timerLabel.getWidth() / 2);
        timerLabel.setVisible(false);

        explosion = new Explosion();
    }

    private void explode(){
        explosion.setPosition(getX(), getY() + 2);
        worldScreen.addToWorld(explosion);
        worldScreen.removeActorLater(this);

        // check if closeby any metal block
        for(PhysicsActor actor : worldScreen.getWorld().getBodies()){
            if(actor instanceof MetalBlock){
                float dx = actor.getX() - getX();
                float dy = actor.getY() - getY();
                float dsquare = dx * dx + dy * dy;
                // Squared distances avoid a square root. For example, a block 150 to the right and
                // 0 up gives 22500, which is past 16384 but under 40000, so it gets state 2;
                // blocks under 128 away are removed, and those 350 or more away are untouched.
                if(dsquare < 128 * 128){
                    worldScreen.removeBodyLater(actor);
                }

                else if(dsquare < 200 * 200){
                    ((MetalBlock)actor).setState(2);
                }

                else if(dsquare < 350 * 350){
                    ((MetalBlock)actor).setState(1);
                }
            }
        }
    }

    @Override
    public void onFrame(float deltaTime) {
        super.onFrame(deltaTime);
        if(ticking){
            countdown -= deltaTime;
            if(countdown <= 0){
                explode();
                // Returning here keeps the label from being touched after removal has been
                // scheduled.
                return;
            }
            // The ceiling gives whole seconds left: at 4.3 it stays 5, and at 3.9 it becomes 4, so
            // the text changes once per second.
            int lastSeconds = (int)Math.ceil(countdown);
            if(lastSeconds < shownSeconds){
                shownSeconds = lastSeconds;
                timerLabel.setText("" + shownSeconds);
            }
        }
    }

    @Override
    public void onUse() {
        super.onUse();
        setPressed(true);
        countdown = 5f;
        // Starting the shown value at 5 means onFrame only redraws once the ceiling falls below
        // it.
        shownSeconds = (int)countdown;
        timerLabel.setText("" + shownSeconds);
        timerLabel.setVisible(true);
        ticking = true;
        fadeSpeed = 1f;
    }
}
