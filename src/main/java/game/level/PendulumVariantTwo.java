/*
 * Pendulum2 variant that sets the second head sprite and the second pair of chain link sprites;
 * the float goes straight to Pendulum2.
 */
package game.level;

public class PendulumVariantTwo extends Pendulum2 {
    public PendulumVariantTwo(float f) {
        super(f);
    }

    @Override
    protected void loadSprites() {
        this.headSprite = "pendulum_head2";
        this.evenLinkSprite = "pendulum_chain1-2";
        this.oddLinkSprite = "pendulum_chain2-2";
    }
}
