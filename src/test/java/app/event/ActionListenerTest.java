/*
 * Checks that an ActionListener reacts only to GameEvents fired at the actor it is attached to,
 * using a recorder subclass that logs the listener's name, the event code and the source actor's
 * name. An event fired at a child must not be logged by its parent's listener, and one fired at
 * the parent is logged by the parent alone.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ActionListenerTest {

    private static ActionListener recorder(List<String> log, String name) {
        return new ActionListener() {
            @Override
            protected void onAction(int code, Actor source) {
                // Entries read like "child2@child": listener name, event code, then source actor
                // name.
                log.add(name + code + source.getName());
            }
        };
    }

    @Test
    public void eventReachesOwnActorOnlyNotItsParent() {
        List<String> log = new ArrayList<>();
        Group parent = new Group();
        parent.setName("@parent");
        Actor child = new Actor();
        child.setName("@child");
        parent.addActor(child);
        parent.addListener(recorder(log, "parent"));
        child.addListener(recorder(log, "child"));

        child.fire(new GameEvent(2));
        assertEquals(List.of("child2@child"), log);

        // A pooled event is reused with another type.
        GameEvent e = new GameEvent(0);
        // The event is built with type 0 and then set to 7, so the parent must log the current
        // type, 7.
        e.setType(7);
        parent.fire(e);
        assertEquals(List.of("child2@child", "parent7@parent"), log);
    }
}
