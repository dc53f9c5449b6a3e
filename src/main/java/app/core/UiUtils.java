/*
 * Static helpers that build non-touchable labels with a given font and color, and that warm up
 * object pools.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;

// Some useful methods for creating scene2d UI objects
public abstract class UiUtils {
    public static Label createLabel(String text, BitmapFont f, Color c) {
        return createWrappedLabel(text, f, c, 0);
    }
    /**
     * A positive width turns on wrapping and sets the height to the wrapped preferred height;
     * width 0, as createLabel passes, leaves the label unwrapped.
     */
    public static Label createWrappedLabel(String text, BitmapFont f, Color c, float width) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = f;
        style.fontColor = c;
        Label l = new Label(text, style);
        l.setTouchable(Touchable.disabled);
        if (width > 0) {
            l.setWrap(true);
            l.setWidth(width);
            l.setHeight(l.getPrefHeight());
        }

        return l;
    }
    /**
     * All items are obtained before any is freed, so the pool has to supply count distinct
     * objects; freeing them leaves them ready for later obtain calls.
     */
    public static void prefillPool(int count, Pool p) {
        Object[] items = new Object[count];

        for (int i = 0; i < count; i++) {
            items[i] = p.obtain();
        }
        for (int i = 0; i < count; i++) {
            p.free(items[i]);
        }
    }
}
