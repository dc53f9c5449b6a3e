package game.map;

import static org.junit.Assert.assertEquals;

import app.assets.PocongGame;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import testutil.ScreenFixture;

public class MapScreenTest {

    /** The map with its main stage open to the test. */
    private static class Map2 extends MapScreen {
        Map<Integer, Boolean> openNodes() {
            Map<Integer, Boolean> open = new HashMap<Integer, Boolean>();
            collect(mainStage.getRoot(), open);
            return open;
        }

        void collect(Group group, Map<Integer, Boolean> open) {
            for (Actor actor : group.getChildren()) {
                if (actor instanceof LevelNode) {
                    open.put(((LevelNode) actor).levelId, actor.getTouchable() == Touchable.enabled);
                } else if (actor instanceof Group) {
                    collect((Group) actor, open);
                }
            }
        }
    }

    @Test
    public void mapUnlocksLevelsFromSavedProgress() throws Exception {
        PocongGame game = ScreenFixture.start();
        PocongGame.saveData.updatePrg(12);
        PocongGame.saveData.updateBprg(1001);
        Map2 map = new Map2();
        game.setScreen(map);
        Map<Integer, Boolean> open = map.openNodes();

        assertEquals(true, open.get(1));
        assertEquals(true, open.get(12));
        assertEquals(false, open.get(13));
        // The first boss opens with world 1, the second needs world 2.
        assertEquals(true, open.get(1001));
        assertEquals(false, open.get(1002));
    }
}
