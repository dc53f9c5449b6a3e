/*
 * Carries only an int code, and the actor that fires it decides what each number means; PauseMenu,
 * for example, fires 1 for resume and 2 for quit.
 */
package app.event;

import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * An event with an int type, fired on an actor with Actor.fire and read by ActionListener.
 */
public class GameEvent extends Event {
    private int type;

    public GameEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
