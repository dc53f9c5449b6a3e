/*
 * Headless test of Animator on a tiny Spriter file. Two atlas regions share one 16 by 16 texture.
 * A proxy Batch records the region and x of each draw call, and a listener collects the names of
 * finished animations. The test checks the animation lookup and the pose drawn after a timed step.
 * It checks that, after replaceImage, a copy drawing idle still gets head while the original gets
 * head2, and that update reports walk as finished.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.GlStub;

public class AnimatorTest {

    @Test
    public void loadsScmlAndPlaysNamedAnimation() {
        // The headless GL stub has to be in place before any Texture is created.
        GlStub.headless();
        TextureAtlas atlas = new TextureAtlas();
        Texture texture = new Texture(new Pixmap(16, 16, Pixmap.Format.RGBA8888));
        TextureRegion head = atlas.addRegion("head", new TextureRegion(texture));
        TextureRegion head2 = atlas.addRegion("head2", new TextureRegion(texture));

        Animator animator = new Animator("scml/tiny.scml", atlas);
        assertTrue(animator.hasAnimation("walk"));
        assertFalse(animator.hasAnimation("run"));
        // Collects the names of finished animations; the listener's other callbacks do nothing.
        List<String> finished = new ArrayList<>();
        animator.addListener(new Player.PlayerListener() {
            public void animationFinished(Animation a) { finished.add(a.name); }
            public void animationChanged(Animation old, Animation now) { }
            public void preProcess(Player p) { }
            public void postProcess(Player p) { }
            public void mainlineKeyChanged(Mainline.Key old, Mainline.Key now) { }
        });

        animator.setAnimation("walk");
        animator.setFrameRate(10);
        assertEquals("walk", animator.getCurrent().name);

        List<Object> drawn = new ArrayList<>();
        Color color = new Color(1, 1, 1, 1);
        // getColor returns a real Color, so code reading the batch colour gets no null. draw
        // records its first two arguments, the region and x, and every other call returns null.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
            (p, m, args) -> {
                if (m.getName().equals("getColor")) return color;
                if (m.getName().equals("draw")) drawn.addAll(List.of(args[0], args[1]));
                return null;
            });
        animator.setPosition(100, 0);
        // 0.25 s at 10 fps: two 100 ms steps; the pose is taken at 200 ms, where the head is at x 20.
        animator.draw(batch, 0.25f, 1);
        // Exactly one draw call is expected: the head region and an x of 112.
        assertEquals(List.of(head, 112f), drawn);

        drawn.clear();
        animator.replaceImage("head.png", "head2.png");
        // The copy is made after replaceImage, and then its own animation and position are set.
        Animator copy = new Animator(animator);
        copy.setAnimation("idle");
        copy.setPosition(100, 0);
        // A delta of 0 draws the pose at the current time without moving the animation on.
        copy.draw(batch, 0, 1);
        assertEquals(List.of(head, 92f), drawn);
        drawn.clear();
        animator.draw(batch, 0, 1);
        // Only the region is checked, to show that the original now draws head2.
        assertEquals(head2, drawn.get(0));

        // Another 0.3 s takes walk past its end, and the listener must have recorded it exactly
        // once.
        animator.update(0.3f);
        assertEquals(List.of("walk"), finished);
    }
}
