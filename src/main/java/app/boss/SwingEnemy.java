/*
 * Drives a running enemy by setting its x velocity every frame from facingRight, doubled while it
 * is busy and not stomped, and turning it whenever it bounces off something. Contact with the hero
 * goes through onPlayerHit, which hands the theft to the level, turns the thief and switches to
 * the run2_t animation. showStolenItem and celebrateHit are the visible and audible reactions to a
 * theft.
 */
package app.boss;

import app.animation.Animator;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import game.items.Item;
import game.level.BaseLevel;
import game.level.Hero;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A thief (map enemy60): runs along the ground and turns at walls. Touching the hero does no
 * damage; the level takes coins or an item (onSwingEnemyHit), and the thief shows what it stole
 * and runs away. The variant starts facing left.
 */
public class SwingEnemy extends Enemy {
    protected Animator animator;
    protected float runSpeed = 300;

    public SwingEnemy(boolean variant) {
        setSize(50, 70);
        // This is called from the constructor, so an override runs before a subclass's own field
        // initializers.
        loadAnimator();
        setAnimator(animator);
        facingRight = !variant;
        // It keeps its line and turns only at walls, so a theft sends it off for good.
        turnOnSight = false;
        playAnimation("run");
    }

    protected void loadAnimator() {
        animator = BaseLevel.getAnimation("scml/tuyul.scml");
    }

    protected void playAnimation(String name) {
        animator.setAnimation(name);
    }

    /**
     * Subclasses can override this hook to react to touching the hero in another way.
     */
    protected void onHeroContact(Hero hero) {
        level.onSwingEnemyHit(this);
    }

    /**
     * Stealing instead of hurting: the hero takes no hit, and the thief flees for a second.
     */
    @Override
    public boolean onPlayerHit(Hero hero) {
        super.onPlayerHit(hero);
        onHeroContact(hero);
        turnAround();
        playAnimation("run2_t");
        return false;
    }

    /** The stolen item's image rises above the thief and fades out. */
    public void showStolenItem(int kind) {
        Item item = Item.createItem(kind);
        if (item == null) return;
        final Actor icon = PocongGame.createImage(item.getTexturePath());
        // The icon is centred on the thief's x and starts at its top.
        icon.setPosition(getX() - icon.getWidth() / 2, getTop());
        // It rises 60 over one second, fades for 0.3 s and then removes itself, 1.3 s in all.
        icon.addAction(Actions.sequence(Actions.moveBy(0, 60, 1), Actions.fadeOut(0.3f), Actions.removeActor()));
        worldScreen.addMainActor(icon);
    }

    public void celebrateHit() {
        PocongGame.soundPlayer.play("hihi.ogg");
    }

    @Override
    protected void updateBehaviour(float delta) {
        // At the default runSpeed of 300, this gives 600 toward the facing side instead of 300.
        if (isBusy() && !stomped) {
            setVelocityX(facingRight ? runSpeed * 2 : -runSpeed * 2);
        } else {
            setVelocityX(facingRight ? runSpeed : -runSpeed);
        }
    }

    @Override
    protected void onBounce(PhysicsActor actor) {
        super.onBounce(actor);
        turnAround();
    }

    @Override
    protected void onHurt() {
        playAnimation("run2_t");
    }

    @Override
    protected void playIdleSound() {
        PocongGame.soundPlayer.play("hehe.ogg");
    }

    @Override
    protected void playDeathAnimation() {
        // The thief stands still for the dance; stopDeathAnimation returns it to running.
        setVelocityX(0);
        playAnimation("dance1");
    }

    @Override
    protected void stopDeathAnimation() {
        playAnimation("run");
    }
}
