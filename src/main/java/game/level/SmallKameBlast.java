/*
 * Half-size KameBlast: 30 by 22 bounds at half scale. setFacingRight halves the ±1 x scale the
 * parent sets, so turning keeps the sprite the same size.
 */
package game.level;

import com.badlogic.gdx.utils.Pool;

/**
 * The mini hero's blast: half size; the level makes it dissipate on the first enemy it touches.
 */
public class SmallKameBlast extends KameBlast {
    public SmallKameBlast(Pool pool) {
        super(pool);
        setSize(30, 22);
        setScale(0.5f);
    }

    @Override
    public void setFacingRight(boolean facingRight) {
        super.setFacingRight(facingRight);
        setScaleX(getScaleX() * 0.5f);
    }
}
