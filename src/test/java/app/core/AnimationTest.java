/*
 * Checks Animation's frame stepping, listener callbacks and centred drawing on a 2x2 sheet. The
 * test listener logs every frame change and completion, and a proxy Batch records the colour and
 * position of each draw.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.GlStub;

public class AnimationTest {
    private final List<String> log = new ArrayList<>();

    private Animation sheetOfFour() {
        GlStub.headless();
        // A 2x2 sheet of 48x44 frames.
        Animation anim = new Animation(new TextureRegion(new Texture(new Pixmap(96, 88, Pixmap.Format.RGBA8888))), 48, 44);
        // At 10 frames per second, each frame lasts 0.1 s.
        anim.setFrameRate(10);
        anim.addListener(new Animation.AnimationListener() {
            @Override
            public void onFrameChanged(int frame) {
                log.add("frame" + frame);
            }

            @Override
            public void onComplete() {
                log.add("complete");
            }
        });
        return anim;
    }

    @Test
    public void sequencePlaysOnceThenCompletes() {
        Animation anim = sheetOfFour();
        // Playing {3, 1, 2} once logs frame1 at 0.1 s, frame2 at 0.2 s and complete at 0.3 s; the
        // starting frame 3 is never logged as a change.
        anim.play(new int[] {3, 1, 2}, false);
        for (int i = 0; i < 10; i++) {
            anim.update(0.05f);
        }
        assertEquals(List.of("frame1", "frame2", "complete"), log);
    }

    @Test
    public void loopingNeverCompletesAndDrawsCentred() {
        Animation anim = sheetOfFour();
        anim.setLooping(true);
        // Five 0.1 s steps in a loop over all four frames give 1, 2, 3, 0, 1.
        for (int i = 0; i < 5; i++) {
            anim.update(0.1f);
        }
        assertEquals(List.of("frame1", "frame2", "frame3", "frame0", "frame1"), log);

        List<Float> at = new ArrayList<>();
        Color color = new Color(1, 1, 1, 1);
        // The proxy keeps the batch colour in color and records alpha, x and y for every
        // ten-argument draw; every other call returns null.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
            (p, m, args) -> {
                if (m.getName().equals("getColor")) return color;
                if (m.getName().equals("setColor") && args.length == 4) color.set((float) args[0], (float) args[1], (float) args[2], (float) args[3]);
                if (m.getName().equals("draw") && args.length == 10) at.addAll(List.of(color.a, (float) args[1], (float) args[2]));
                return null;
            });
        anim.setPosition(100, 50);
        anim.draw(batch, 0, 0.5f);
        // Parent alpha 0.5 is drawn as 0.5; the frame is centred on (100, 50), so x is 100 - 48/2
        // = 76 and y is 50 - 44/2 = 28.
        assertEquals(List.of(0.5f, 76f, 28f), at);
        // The batch alpha is back at 1 after the draw.
        assertEquals(1f, color.a, 0f);
    }
}
