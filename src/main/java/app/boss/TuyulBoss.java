/*
 * A swinging enemy drawn from the tuyul Spriter file that plays each animation under its name plus
 * "_t", except "run2_t", which goes to the parent, and reports hero contact to the level.
 */
package app.boss;

import game.level.Hero;

import app.animation.Animator;
import app.assets.PocongGame;

public class TuyulBoss extends SwingEnemy {
    public TuyulBoss(boolean variant) {
        super(variant);
    }

    protected void loadAnimator() {
        this.animator = new Animator("scml/tuyul.scml", PocongGame.getAtlas());
    }

    protected void playAnimation(String name) {
        if (name.equals("run2_t")) {
            super.playAnimation("run2_t");
        } else {
            this.animator.setAnimation(name + "_t");
        }

    }

    protected void onHeroContact(Hero hero) {
        level.onTuyulHit(this);
    }
}
