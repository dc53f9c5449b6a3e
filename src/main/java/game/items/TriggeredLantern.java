package game.items;

import app.assets.PocongGame;
import app.physics.WorldScreen;
import game.level.LampTable;

/*
A lantern that, once armed with a lamp table, drops the table
and removes itself when its fuse runs out after being used.
 */
public class TriggeredLantern extends Lantern{
    // table lamp dropped when the fuse runs out
    private LampTable lamp;

    private WorldScreen world;

    private float fuseRemaining;

    public TriggeredLantern(){
        // Overwrites the type 2 that Lantern set, matching createItem's id 2001.
        itemType = 2001;
        setSize(24, 36);
        setImage(PocongGame.createImage("lantern2"));
        imageShiftY = -5;
        texturePath = "out/lantern2_icon";
        displayName = PocongGame.localizer.getString(3);
        // Overrides Lantern's 15; onUse copies it into the fuse, so the fuse lasts 25 s.
        lifetime = 25;
    }

    public void arm(LampTable tableLamp, WorldScreen world){
        lamp = tableLamp;
        this.world = world;
    }

    @Override
    public void onFrame(float deltaTime) {
        super.onFrame(deltaTime);
        if(fuseRemaining > 0){
            fuseRemaining -= deltaTime;
            if(fuseRemaining < 0){
                // lamp and world are set here, because fuseRemaining only becomes positive when
                // onUse finds the lantern armed.
                lamp.drop();
                // remove me
                world.removeActorLater(this);
            }
        }
    }

    @Override
    public boolean isRespawnable() {
        // An armed lantern is not respawnable.
        if(lamp != null){
            return false;
        }
        return super.isRespawnable();
    }

    @Override
    public void onUse() {
        super.onUse();
        // only acts when armed
        if(lamp != null){
            fadeSpeed = 100;
            world.addToWorld(this);
            // start fully transparent
            getColor().a = 0;
            setPressed(true);
            fuseRemaining = lifetime;
        }
    }
}
