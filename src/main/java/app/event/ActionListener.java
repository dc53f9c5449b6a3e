/*
 * Passes on only GameEvents whose target is the very actor this listener is added to, so events
 * bubbling up from children are refused by returning false. Accepted events go to onAction with
 * their int type and that actor, and are marked handled.
 */
package app.event;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Receives the GameEvents fired on the actor it is added to. Events fired on that actor's
 * children are not passed on: they are the children's own.
 */
public abstract class ActionListener implements EventListener {

    @Override
    public boolean handle(Event e) {
        if (!(e instanceof GameEvent) || e.getListenerActor() != e.getTarget()) {
            return false;
        }
        onAction(((GameEvent) e).getType(), e.getTarget());
        return true;
    }

    protected abstract void onAction(int code, Actor source);
}
