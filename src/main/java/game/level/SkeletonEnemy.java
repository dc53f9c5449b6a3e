/*
 * An animated skeleton that sits idle inside three barrier bodies until fleeFrom removes them and
 * sends it running away from an item. On its first bounce while running, it removes itself and
 * adds seven loose bone actors to the world. Each bone places itself at a fixed offset from the
 * skeleton at that moment and spins at a random rate. Barriers are created on world entry and
 * scheduled for removal by clearBarriers. While running, leaving the view removes the skeleton
 * without breaking it apart.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.animation.Animator;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import game.items.Item;

public class SkeletonEnemy extends PhysicsActor {
    /**
     * True from fleeFrom until the break; it gates both breaking and removal when out of view.
     */
    private boolean active;
    /**
     * Seven parts built once in the constructor and not added to any world until the break.
     */
    private Array skeletonParts = new Array();
    /**
     * Holds the barriers created on world entry until clearBarriers releases them.
     */
    private Array barriers = new Array();
    private Animator skeleton;

    /**
     * An inner class, so setWorld can read the skeleton's position when the part is added at the
     * break.
     */
    private class SkeletonPart extends PhysicsActor {
        private final float offsetX;
        private final float offsetY;

        public SkeletonPart(float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            setPressed(true);
            setHeld(true);
        }

        @Override
        public void onOutOfView(float delta) {
            super.onOutOfView(delta);
            // Loose parts remove themselves once they leave the view.
            this.worldScreen.removeActorLater(this);
        }

        @Override
        public void setWorld(WorldScreen world) {
            super.setWorld(world);
            if (world != null) {
                setX(SkeletonEnemy.this.getX() + this.offsetX);
                setY(SkeletonEnemy.this.getY() + this.offsetY);
                // Each part gets its own random spin between -720 and 720.
                setAngularSpeed(MathUtils.random(-720, 720));
            }
        }
    }

    public SkeletonEnemy() {
        setSize(100.0f, 100.0f);
        setPressed(true);
        this.skeleton = new Animator("scml/skeleton2.scml", PocongGame.getAtlas());
        setAnimator(this.skeleton);
        this.skeleton.setAnimation("idle");
        this.originY = -14.0f;
        this.cullPadding = 100.0f;
        this.airDrag = 0.0f;
        this.groundDrag = 0.0f;
        this.fadeSpeed = 0.1f;
        // Offsets mirror left and right around the head: hands 80 units out, bones at 78 and 50.
        addPart("skeleton2_hand", -80.0f, -58.0f);
        addPart("skeleton2_bone", -78.0f, -26.0f);
        addPart("skeleton2_bone", -50.0f, -40.0f);
        addPart("skeleton2_head2", 0.0f, 37.0f);
        addPart("skeleton2_bone", 50.0f, -40.0f);
        addPart("skeleton2_bone", 78.0f, -26.0f);
        addPart("skeleton2_hand", 80.0f, -58.0f);
    }

    private void addPart(String str, float offsetX, float offsetY) {
        PhysicsActor skeletonPart = new SkeletonPart(offsetX, offsetY);
        skeletonPart.setImage(PocongGame.createImage(str));
        skeletonPart.setHeld(true);
        skeletonPart.setPressed(true);
        this.skeletonParts.add(skeletonPart);
    }

    @Override
    protected void onBounce(PhysicsActor other) {
        super.onBounce(other);
        // Cleared first, so a second bounce before the deferred removal does not add the parts
        // again.
        if (this.active) {
            // Break apart into the loose bones
            this.active = false;
            this.worldScreen.removeActorLater(this);
            Iterator it = this.skeletonParts.iterator();
            while (it.hasNext()) {
                // The skeleton has not been removed yet at this point, so each part reads its
                // current position in setWorld.
                this.worldScreen.addToWorld((SkeletonPart) it.next());
            }
            if (this.enabled) {
                PocongGame.soundPlayer.play("skeleton_destroyed.ogg");
            }
        }
    }

    @Override
    public void onOutOfView(float delta) {
        super.onOutOfView(delta);
        if (this.active) {
            this.worldScreen.removeActorLater(this);
        }
    }

    @Override
    public void setWorld(WorldScreen world) {
        super.setWorld(world);
        if (world != null) {
            PhysicsActor leftBarrier = new PhysicsActor();
            leftBarrier.setSize(16.0f, 60.0f);
            // Example: the barrier is 16 wide, so it sits at getLeft() minus 16, with Y at the
            // skeleton's bottom plus 30.
            leftBarrier.setX(getLeft() - leftBarrier.getWidth());
            leftBarrier.setY(getBottom() + (leftBarrier.getHeight() / 2.0f));
            // Tracked in barriers so clearBarriers can release each barrier later.
            world.addBody(leftBarrier, true);
            this.barriers.add(leftBarrier);
            PhysicsActor rightBarrier = new PhysicsActor();
            rightBarrier.setSize(16.0f, 60.0f);
            rightBarrier.setX(getRight() + rightBarrier.getWidth());
            rightBarrier.setY(getBottom() + (rightBarrier.getHeight() / 2.0f));
            world.addBody(rightBarrier, true);
            this.barriers.add(rightBarrier);
            PhysicsActor topBarrier = new PhysicsActor();
            topBarrier.setSize(100.0f, 32.0f);
            topBarrier.setX(getX());
            // The top barrier matches the skeleton's X and sits 50 units above its top.
            topBarrier.setY(getTop() + 50.0f);
            world.addBody(topBarrier, true);
            this.barriers.add(topBarrier);
        }
    }

    public void clearBarriers() {
        Iterator it = this.barriers.iterator();
        while (it.hasNext()) {
            this.worldScreen.removeBodyLater((PhysicsActor) it.next());
        }
        // Cleared so a later call does not schedule the same bodies again.
        this.barriers.clear();
    }

    public void fleeFrom(Item item) {
        clearBarriers();
        this.skeleton.setAnimation("run");
        this.active = true;
        // The scream plays regardless of enabled, unlike the break sound.
        PocongGame.soundPlayer.play("scream.ogg");
        // If the item is to the right, the skeleton mirrors and runs left at 400; otherwise it
        // runs right at 400 with its scale unchanged.
        if (getX() < item.getX()) {
            setScaleX(-1.0f);
            setVelocityX(-400.0f);
        } else {
            setVelocityX(400.0f);
        }
    }
}
