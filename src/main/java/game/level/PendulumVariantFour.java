/*
 * Pendulum2 variant that sets the fourth head sprite and the third pair of chain link sprites; the
 * float goes straight to Pendulum2.
 */
package game.level;

public class PendulumVariantFour extends Pendulum2 {
    public PendulumVariantFour(float f) {
        super(f);
    }

    @Override
    protected void loadSprites() {
        this.headSprite = "pendulum_head4";
        this.evenLinkSprite = "pendulum_chain1-3";
        this.oddLinkSprite = "pendulum_chain2-3";
    }
}
