/*
 * Scene2D actor with its own simple physics: simulate integrates velocity and acceleration into
 * position, shapeType picks a rectangle, circle or self-defined shape, and the class tests actors
 * against each other, against points and against line segments. The overridden position and size
 * setters keep the position vector and the bounds box in step with the actor's x and y.
 * checkOutOfRange refreshes a neighbour list through the world screen, and isFreeAt searches only
 * that list. updateOffScreen decides whether draw renders anything. Drawing layers an optional
 * image, an effect animation and a private child group, which act advances because they sit
 * outside the stage.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

import app.animation.Animator;
import app.core.Animation;
import app.event.GameEvent;

public class PhysicsActor extends Actor {

    /**
     * When true, draw ignores offScreen.
     */
    protected boolean alwaysDraw;
    /**
     * Snapshot of simulated taken in simulate after the upward-speed check; collideWith uses it to
     * decide whether onOverlap follows onCollide.
     */
    protected boolean wasSimulated;

    /**
     * 1 draws the children before the effect, putting the effect on top; any other value draws the
     * effect first.
     */
    protected int drawOrder = 0;
    protected Texture texture;
    public boolean enabled = true;
    public float angularDamping = 0;
    public float groundDrag = 0;
    public float airDrag = 0;
    /**
     * Set by setImage to minus half the image size, centring the image on the actor's point.
     */
    protected float imageOffsetX;
    protected float imageOffsetY;
    private Vector2 tmpVec = new Vector2();
    private Image image;
    protected float imageShiftX;
    protected float imageShiftY;
    private Animation effect;
    protected float bodyOffsetX;
    protected float bodyOffsetY;
    protected float childrenOffsetX;
    protected float childrenOffsetY;

    protected float effectShiftX;
    protected float effectShiftY;
    public float restitution = 0.5f;
    /**
     * While set, drawEffect feeds the effect a zero delta, freezing its animation.
     */
    private boolean paused;
    protected WorldScreen worldScreen;
    public float frameWidth = 32;
    public float frameHeight = 32;
    private boolean wasOffScreen;
    public boolean ignoreCollision = false;
    protected boolean followParent = false;
    /**
     * Scales only forces passed to accelerate; the acceleration applied in simulate ignores it.
     */
    protected float speedScale = 1;
    public Vector2 acceleration;
    protected float originY;
    protected float originX;
    public Vector2 velocity;
    protected PhysicsActor parent;
    protected Vector2 step;
    /**
     * Mirror of the actor's x and y; simulate integrates into it and the overridden setters copy
     * into it.
     */
    public Vector2 position = new Vector2(0, 0);
    /**
     * Axis-aligned box centred on the actor's x and y; setSize creates it only while shapeType is
     * 0, and updateBoundsRect moves it only for that type.
     */
    protected Rectangle bounds;
    /**
     * Zero disables the cap; otherwise the step on that axis is clipped to plus or minus this
     * speed times delta.
     */
    protected float maxSpeedX = 0;
    protected float maxSpeedY = 0;
    /**
     * When negative, the fastest allowed downward speed; zero or positive disables that clamp.
     */
    protected float minSpeedY = 0;
    protected float timeScale = 1;
    protected boolean simulated = true;
    // 0: rectangle bounds, 1: circle of the given radius, 2: collision delegated to the shape itself
    protected int shapeType = 0;
    protected float angularSpeed;
    public float radius = 32;
    protected boolean needsLayout = false;
    public float fadeSpeed = 0;
    public float cullPadding = 0;
    private boolean pressed = false;
    private boolean held = false;
    /**
     * Filled by refreshNeighbors from the world; isFreeAt checks only these actors.
     */
    public Array neighbors = new Array();
    /**
     * Where neighbours were last collected; the far-off start value is not relied on, because
     * neighborsStale starts true and forces the first refresh.
     */
    public Vector2 lastPosition = new Vector2(-99999, -99999);
    public boolean culled;
    protected float cullRange = 300;
    /**
     * With these defaults the neighbour list is refreshed after a move of more than 300 - 64 = 236
     * units on either axis.
     */
    protected float cullBorder = 64;
    public boolean dead = false;
    /**
     * Forces the next range check to refresh the neighbour list.
     */
    public boolean neighborsStale = true;
    /**
     * Created by addActor and not added to any stage, so this actor positions, advances and draws
     * it itself.
     */
    protected Group children;
    private boolean childrenRotated;


    public void setAngularSpeed(float angularSpeed) {
        this.angularSpeed = angularSpeed;
    }

    public void setEffect(Animation effect) {
        this.effect = effect;
    }

    public void setImage(Image image) {
        this.image = image;
        if (image != null) {
            this.imageOffsetX = -image.getWidth() / 2.0F;
            this.imageOffsetY = -image.getHeight() / 2.0F;
        } else {
            this.imageOffsetX = 0.0F;
            this.imageOffsetY = 0.0F;
        }

    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    /**
     * Changing the type alone rebuilds neither bounds nor the debug outline; setSize and setRadius
     * do that.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Places the effect at the actor's point plus its origin and body offset, with the x part
     * scaled by scaleX; when the actor is rotated and has a body offset, that offset vector is
     * turned by the actor's angle in degrees so the effect stays on the turned body.
     */
    private void drawEffect(Batch batch, float parentAlpha) {
        Animation current = this.effect;
        if (current != null) {
            current.setRotation(this.getRotation());
            this.effect.setScale(this.getScaleX(), this.getScaleY());
            if (this.getRotation() != 0.0F && (this.bodyOffsetX != 0.0F || this.bodyOffsetY != 0.0F)) {
                this.tmpVec.set((this.originX + this.bodyOffsetX) * this.getScaleX(), this.originY + this.bodyOffsetY);
                this.tmpVec.rotate(this.getRotation());
                this.effect.setPosition(this.getX() + this.tmpVec.x, this.getY() + this.tmpVec.y);
            } else {
                this.effect.setPosition(this.getX() + this.originX * this.getScaleX() + this.bodyOffsetX * this.getScaleX(), this.getY() + this.originY + this.bodyOffsetY);
            }

            float delta = !this.paused ? Gdx.graphics.getDeltaTime() : 0.0F;
            Color color = this.getColor();
            this.effect.draw(batch, delta, parentAlpha * color.a);
        }
    }

    /**
     * Moves the child group to the actor's point plus the children and effect shifts, copies
     * rotation and scale onto each child or onto the group, and gives the group the actor's alpha
     * times parentAlpha.
     */
    private void drawChildren(Batch batch, float parentAlpha) {
        if (this.children != null) {
            this.children.setX(this.getX() + this.childrenOffsetX + this.effectShiftX);
            this.children.setY(this.getY() + this.childrenOffsetY + this.effectShiftY);
            // addActor makes the group with transform off, and such a group does not apply its own
            // rotation or scale, so they are set on each child instead.
            if (!this.children.isTransform()) {
                // Children keep their own rotation while the actor has none; once the actor turns
                // back to zero they are set back to zero with it.
                if (this.getRotation() != 0.0F || this.childrenRotated) {
                    this.rotateChildren();
                }

                this.childrenRotated = this.getRotation() != 0.0F;
                this.scaleChildren();
            } else {
                this.children.setRotation(this.getRotation());
                this.children.setScale(this.getScaleX(), this.getScaleY());
            }

            this.children.setColor(1.0F, 1.0F, 1.0F, this.getColor().a * parentAlpha);
            this.children.draw(batch, parentAlpha);
        }
    }

    private void rotateChildren() {
        float rotation = this.getRotation();
        Iterator iterator = this.children.getChildren().iterator();

        while (iterator.hasNext()) {
            ((Actor) iterator.next()).setRotation(rotation);
        }

    }

    private void scaleChildren() {
        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();
        Iterator iterator = this.children.getChildren().iterator();

        while (iterator.hasNext()) {
            Actor actor = (Actor) iterator.next();
            actor.setScaleX(scaleX);
            actor.setScaleY(scaleY);
        }

    }

    /**
     * The origin is the negated offset, so scale and rotation pivot on the actor's point. Example:
     * a 64x32 image with no shift sits at (x - 32, y - 16) with origin (32, 16).
     */
    private void drawImage(Batch batch, float parentAlpha) {
        if (this.image != null) {
            this.image.setX(this.getX() + this.imageOffsetX + this.imageShiftX);
            this.image.setY(this.getY() + this.imageOffsetY + this.imageShiftY);
            this.image.setScale(this.getScaleX(), this.getScaleY());
            this.image.setOrigin(-(this.imageOffsetX + this.imageShiftX), -(this.imageOffsetY + this.imageShiftY));
            this.image.setRotation(this.getRotation());
            this.image.setColor(1.0F, 1.0F, 1.0F, this.getColor().a * parentAlpha);
            this.image.draw(batch, parentAlpha);
        }
    }

    /**
     * The event goes back to the shared pool as soon as fire returns, so listeners must not keep a
     * reference to it.
     */
    private void dispatchEvent(GameEvent event) {
        super.fire(event);
        eventPool.free(event);
    }

    /**
     * One pool shared by every actor; new events start with type 0, and emitEvent sets the real
     * type before dispatch.
     */
    protected static Pool eventPool = new Pool() {
        protected GameEvent newObject() {
            return new GameEvent(0);
        }

    };

    // Tests whether the segment (x1, y1)-(x2, y2) crosses the segment (x3, y3)-(x4, y4).
    private boolean overlapsSegment(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dx1 = x2 - x1;
        float dy1 = y2 - y1;
        float dx2 = x4 - x3;
        float dy2 = y4 - y3;
        float offsetX = x1 - x3;
        float offsetY = y1 - y3;
        // s and t are the crossing point's positions along the two segments as fractions of their
        // lengths; both must lie in [0, 1]. Example: (0,0)-(2,2) against (0,2)-(2,0) gives
        // denominator -8 and s = t = 0.5, a crossing at (1, 1). Parallel segments give a zero
        // denominator, so s and t turn infinite or NaN and every comparison fails.
        float denominator = -dx2 * dy1 + dx1 * dy2;
        float s = (-dy1 * offsetX + dx1 * offsetY) / denominator;
        float t = (dx2 * offsetY - dy2 * offsetX) / denominator;
        return s >= 0.0F && s <= 1.0F && t >= 0.0F && t <= 1.0F;
    }

    public void onOutOfView(float delta) {
    }

    public Vector2 getPosition() {
        return this.position;
    }

    public void translate(Vector2 offset) {
        this.setX(this.getX() + offset.x);
        this.setY(this.getY() + offset.y);
    }

    /**
     * Only actors in neighbors are tested, so the answer is only as current as that list.
     */
    public boolean isFreeAt(float x, float y) {
        // An empty list reports the point free; neighbours of shape type 2 contain no point, so
        // they do not block it.
        for (int index = 0; index < this.neighbors.size; ++index) {
            if (((PhysicsActor) this.neighbors.get(index)).containsPoint(x, y)) {
                return false;
            }
        }

        return true;
    }

    public boolean isSimulated() {
        return this.simulated;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    /**
     * Rectangles use their bounds, circles the centre minus the radius, and type 2 takes the
     * actor's y as its bottom edge.
     */
    public float getBottom() {
        if (this.shapeType == 0) {
            return this.bounds.y;
        } else if (this.shapeType == 1) {
            return this.getY() - this.radius;
        } else {
            return this.getY();
        }
    }

    public boolean isHeld() {
        return this.held;
    }

    /**
     * Circles test strictly inside the radius around position, which the setters keep equal to x
     * and y. Example: radius 10 at (0, 0) contains (6, 7), since 85 < 100, but not (6, 8), which
     * lies exactly on the edge at 100. Type 2 answers false.
     */
    public boolean containsPoint(float x, float y) {
        if (this.shapeType == 0) {
            return this.bounds.contains(x, y);
        } else if (this.shapeType == 1 && WorldScreen.distanceSquared(this.position.x, this.position.y, x, y) < this.radius * this.radius) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean wasSimulated() {
        return this.wasSimulated;
    }

    public void onTouch(PhysicsActor other) {
    }

    protected void onStart() {
    }

    protected void restartEffect() {
        if (this.effect != null) {
            if (this.effect instanceof Animator) {
                ((Animator) this.effect).restart();
            }
        }

    }

    /**
     * Clamps the circle's centre into the rectangle to find the nearest point on it, then compares
     * squared distances. Example: a box spanning 0..10 on both axes and a circle at (13, 5) with
     * radius 4 give nearest point (10, 5) and distance squared 9 < 16, so they touch. A centre
     * inside the box is its own nearest point, at distance 0.
     */
    private boolean circleHitsRect(PhysicsActor rectActor, PhysicsActor circleActor) {
        float closestX = circleActor.getX();
        float closestY = circleActor.getY();
        Rectangle rect = rectActor.getBounds();
        if (circleActor.getX() < rect.x) {
            closestX = rect.x;
        } else if (circleActor.getX() > rect.x + rect.width) {
            closestX = rect.x + rect.width;
        }

        if (circleActor.getY() > rect.y + rect.height) {
            closestY = rect.y + rect.height;
        } else if (circleActor.getY() < rect.y) {
            closestY = rect.y;
        }

        float distance = WorldScreen.distanceSquared(closestX, closestY, circleActor.getX(), circleActor.getY());
        return distance < circleActor.radius * circleActor.radius;
    }

    /**
     * Tests the segment against the four edges of the actor's extents, so a segment lying wholly
     * inside the box crosses no edge and returns false.
     */
    public boolean intersectsBounds(float x1, float y1, float x2, float y2) {
        if (this.overlapsSegment(x1, y1, x2, y2, this.getLeft(), this.getBottom(), this.getLeft(), this.getTop())) {
            return true;
        } else if (this.overlapsSegment(x1, y1, x2, y2, this.getLeft(), this.getTop(), this.getRight(), this.getTop())) {
            return true;
        } else if (this.overlapsSegment(x1, y1, x2, y2, this.getRight(), this.getTop(), this.getRight(), this.getBottom())) {
            return true;
        } else if (this.overlapsSegment(x1, y1, x2, y2, this.getRight(), this.getBottom(), this.getLeft(), this.getBottom())) {
            return true;
        } else {
            return false;
        }
    }

    public void setAnimator(Animator animator) {
        this.setEffect(animator);
    }

    public void onFrame(float delta) {
    }

    protected void emitEvent(int type) {
        GameEvent event = (GameEvent) eventPool.obtain();
        event.setType(type);
        this.dispatchEvent(event);
    }

    protected void onOverlap(PhysicsActor other) {
    }

    protected void onCollide(PhysicsActor other) {
    }

    /**
     * Touch starts disabled, so hit returns null until it is enabled. setSize runs while shapeType
     * is still 0, giving every actor an initial 32 by 32 bounds box.
     */
    public PhysicsActor() {
        this.acceleration = new Vector2();
        this.velocity = new Vector2();
        this.lastVelocity = new Vector2();
        this.gravity2 = new Vector2(0.0F, 1.0F);
        this.step = new Vector2();
        this.setTouchable(Touchable.disabled);
        this.setSize(this.frameWidth, this.frameHeight);
    }

    public void setVelocity(float x, float y) {
        this.setVelocityX(x);
        this.setVelocityY(y);
    }

    protected void onAbove(PhysicsActor other) {
    }

    /**
     * Handles only actors whose vertical extents do not overlap this one's. One wholly below
     * triggers onCollide, followed by onOverlap when the last simulate left this actor simulated.
     * One wholly above triggers onAbove. Otherwise no callback runs.
     */
    public void collideWith(PhysicsActor other) {
        if (other.getTop() < this.getBottom()) {
            if (this.wasSimulated) {
                this.onCollide(other);
                this.onOverlap(other);
                return;
            }

            this.onCollide(other);
        } else if (other.getBottom() > this.getTop()) {
            this.onAbove(other);
        }
    }

    public void onAttach(PhysicsActor other) {
    }

    public void setVelocityVec(Vector2 newVelocity) {
        this.setVelocityX(newVelocity.x);
        this.setVelocityY(newVelocity.y);
    }

    /**
     * Frees the debug outline texture and the effect; releaseResources only drops references and
     * empties the child group.
     */
    public void dispose() {
        if (this.texture != null) {
            this.texture.dispose();
        }

        if (this.effect != null) {
            this.effect.dispose();
        }

    }

    public void releaseResources() {
        this.image = null;
        this.effect = null;
        if (this.children != null) {
            this.children.clearChildren();
            this.children = null;
        }

    }

    // Builds the outline texture drawn in debug mode.
    protected void buildTexture() {
        Pixmap pixmap = null;
        if (this.shapeType == 0) {
            pixmap = new Pixmap((int) this.frameWidth, (int) this.frameHeight, Pixmap.Format.RGBA8888);
            pixmap.setColor(0.0F, 0.0F, 0.0F, 1.0F);
            pixmap.drawRectangle(0, 0, (int) this.frameWidth, (int) this.frameHeight);
        }

        if (this.shapeType == 1) {
            // The int cast applies to radius before doubling: radius 10.7 gives a 20-pixel square
            // with a circle of radius 10 at its centre.
            pixmap = new Pixmap((int) this.radius * 2, (int) this.radius * 2, Pixmap.Format.RGBA8888);
            pixmap.setColor(0.0F, 0.0F, 0.0F, 1.0F);
            pixmap.drawCircle((int) this.radius, (int) this.radius, (int) this.radius);
        }

        // The previous outline is disposed before it is replaced, since setSize and setRadius can
        // rebuild it many times.
        if (this.texture != null) {
            this.texture.dispose();
        }

        this.texture = new Texture(pixmap);
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pixmap.dispose();
    }

    public void setVelocityX(float x) {
        this.velocity.x = x;
    }

    public void setVelocityY(float y) {
        this.velocity.y = y;
    }

    /**
     * The four extent checks reject pairs whose boxes are apart, but boxes that only touch still
     * pass them. Rectangle pairs then go to Rectangle.overlaps, which is strict, so rectangles
     * sharing only an edge do not overlap.
     */
    public boolean overlaps(PhysicsActor other) {
        if (other.getLeft() > this.getRight()) {
            return false;
        } else if (other.getRight() < this.getLeft()) {
            return false;
        } else if (other.getBottom() > this.getTop()) {
            return false;
        } else if (other.getTop() < this.getBottom()) {
            return false;
        } else if (this.shapeType == 0 && other.getShapeType() == 0) {
            if (this.getBounds().overlaps(other.getBounds())) {
                return true;
            }
        } else {
            if (this.shapeType == 1 && other.getShapeType() == 1) {
                float ownRadius = this.radius;
                float otherRadius = other.radius;
                // Circles overlap when the squared centre distance is below the squared sum of the
                // radii; radii 3 and 4 at distance 7 give 49 against 49, so no overlap.
                float distance = WorldScreen.distanceSquared(this.getX(), this.getY(), other.getX(), other.getY());
                return (ownRadius + otherRadius) * (ownRadius + otherRadius) > distance;
            }

            if (this.shapeType == 0 && other.getShapeType() == 1) {
                return this.circleHitsRect(this, other);
            }

            if (this.shapeType == 1 && other.getShapeType() == 0) {
                return this.circleHitsRect(other, this);
            }

            // Hands the test to the type-2 actor's own overlaps, with this actor as the argument.
            if (other.getShapeType() == 2) {
                return other.overlaps(this);
            }
        }

        // Reached when the rectangle test fails, or when this actor is type 2 and the other is
        // not.
        return false;
    }

    public WorldScreen getWorldScreen() {
        return this.worldScreen;
    }

    /**
     * Children get the first chance with the same coordinates. The actor then accepts points
     * within half its width and height of the local origin, edges included, treating that origin
     * as its centre.
     */
    public Actor hit(float x, float y, boolean touchable) {
        if (!this.isTouchable()) {
            return null;
        } else {
            if (this.children != null) {
                Actor hitActor = this.children.hit(x, y, touchable);
                if (hitActor != null) {
                    return hitActor;
                }
            }

            if (x < -this.getWidth() / 2.0F) {
                return null;
            } else if (x > this.getWidth() / 2.0F) {
                return null;
            } else if (y > this.getHeight() / 2.0F) {
                return null;
            } else {
                return y < -this.getHeight() / 2.0F ? null : this;
            }
        }
    }

    /**
     * The image is drawn first in both orders, under the effect and the children.
     */
    protected void drawParts(Batch batch, float parentAlpha) {
        if (this.drawOrder == 1) {
            this.drawImage(batch, parentAlpha);
            this.drawChildren(batch, parentAlpha);
            this.drawEffect(batch, parentAlpha);
        } else {
            this.drawImage(batch, parentAlpha);
            this.drawEffect(batch, parentAlpha);
            this.drawChildren(batch, parentAlpha);
        }

    }

    /**
     * Nothing is drawn while offScreen is set unless alwaysDraw is. In debug mode the outline is
     * centred on the actor for rectangles and circles and is not drawn for type 2.
     */
    public void draw(Batch batch, float parentAlpha) {
        if (this.alwaysDraw || !this.offScreen) {
            this.drawParts(batch, parentAlpha);
            if (WorldScreen.debugEnabled && this.texture != null) {
                Color color = this.getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                if (this.shapeType == 0) {
                    batch.draw(this.texture, this.getX() - this.frameWidth / 2.0F, this.getY() - this.frameHeight / 2.0F);
                } else if (this.shapeType == 1) {
                    batch.draw(this.texture, this.getX() - this.radius, this.getY() - this.radius);
                }
            }
        }

    }

    public void setWorld(WorldScreen world) {
        this.worldScreen = world;
    }

    public boolean offScreen;

    public void addActor(Actor actor) {
        if (this.children == null) {
            this.children = new Group();
            this.children.setTransform(false);
        }

        this.children.addActor(actor);
    }

    /**
     * Off-screen means the actor's extents lie wholly beyond the view grown by cullPadding on each
     * side. Example: with view x 0..800 and padding 50, a left edge at 860 exceeds 850, so the
     * actor is off-screen. Coming back into view calls restartEffect, which restarts an Animator
     * effect.
     */
    protected void updateOffScreen(Rectangle view) {
        this.wasOffScreen = this.offScreen;
        this.offScreen = false;
        if (this.getLeft() > view.x + view.width + this.cullPadding) {
            this.offScreen = true;
        } else if (this.getRight() < view.x - this.cullPadding) {
            this.offScreen = true;
        } else if (this.getBottom() > view.y + view.height + this.cullPadding) {
            this.offScreen = true;
        } else if (this.getTop() < view.y - this.cullPadding) {
            this.offScreen = true;
        }

        if (this.wasOffScreen && !this.offScreen) {
            this.restartEffect();
        }

        this.wasOffScreen = this.offScreen;
    }

    /**
     * 3.1416 approximates pi; speed 10 at 90 degrees gives roughly (0, 10).
     */
    public void setPolarVelocityDeg(float speed, float degrees) {
        this.velocity.x = MathUtils.cos(degrees * 3.1416F / 180.0F) * speed;
        this.velocity.y = speed * MathUtils.sin(degrees * 3.1416F / 180.0F);
    }

    /**
     * Sets each child's origin to minus its position, so the child rotates and scales about the
     * group's origin, which drawChildren puts at the actor's point plus the shifts. Requires
     * children to exist.
     */
    public void negateChildOrigins() {
        Iterator iterator = this.children.getChildren().iterator();

        while (iterator.hasNext()) {
            Actor actor = (Actor) iterator.next();
            actor.setOrigin(-actor.getX(), -actor.getY());
        }

    }

    /**
     * Held actors and actors without a world are skipped. Otherwise the list is refreshed when
     * flagged stale or after a move of more than cullRange minus cullBorder along either axis
     * since the last refresh; with the defaults a 240-unit move right triggers it, a 230-unit one
     * does not.
     */
    public void checkOutOfRange() {
        if (this.worldScreen != null && !this.held) {
            if (this.neighborsStale) {
                this.refreshNeighbors();
            } else if (this.getX() - this.lastPosition.x > this.cullRange - this.cullBorder) {
                this.refreshNeighbors();
            } else if (this.getX() - this.lastPosition.x < -this.cullRange + this.cullBorder) {
                this.refreshNeighbors();
            } else if (this.getY() - this.lastPosition.y < -this.cullRange + this.cullBorder) {
                this.refreshNeighbors();
            } else if (this.getY() - this.lastPosition.y > this.cullRange - this.cullBorder) {
                this.refreshNeighbors();
            }
        }

    }

    public void setPolarVelocity(float speed, float radians) {
        this.velocity.x = MathUtils.cos(radians) * speed;
        this.velocity.y = speed * MathUtils.sin(radians);
    }

    /**
     * Passes this actor, cullRange and the neighbors list to the world, then records the current
     * position as the reference for the next range check. Requires worldScreen to be set.
     */
    public void refreshNeighbors() {
        this.worldScreen.collectNearby(this, this.cullRange, this.neighbors);
        this.lastPosition.set(this.position);
        this.neighborsStale = false;
    }

    protected void onBounce(PhysicsActor other) {
    }

    public Rectangle getBounds() {
        return this.bounds;
    }

    public void pause() {
        this.paused = true;
    }

    /**
     * Type 2 takes x as its left edge, and through the Actor defaults in getRight and getTop uses
     * x plus width and y plus height for the others. That anchors it at its bottom-left corner,
     * while the other two types are centred.
     */
    public float getLeft() {
        if (this.shapeType == 0) {
            return this.bounds.x;
        } else if (this.shapeType == 1) {
            return this.getX() - this.radius;
        } else {
            return this.getX();
        }
    }

    @Override
    public float getRight() {
        if (this.shapeType == 0) {
            return this.bounds.x + this.bounds.width;
        } else if (this.shapeType == 1) {
            return this.getX() + this.radius;
        } else {
            return super.getRight();
        }
    }

    @Override
    public float getTop() {
        if (this.shapeType == 0) {
            return this.bounds.y + this.bounds.height;
        } else if (this.shapeType == 1) {
            return this.getY() + this.radius;
        } else {
            return super.getTop();
        }
    }

    public int getShapeType() {
        return this.shapeType;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * frameWidth holds the current width, so setSize rebuilds the bounds with only the height
     * changed.
     */
    public void setHeight(float height) {
        super.setHeight(height);
        this.setSize(this.frameWidth, height);
    }

    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        this.position.x = x;
        this.position.y = y;
        this.updateBoundsRect();
    }

    /**
     * Re-applies the aligned result through the two-argument overload so position and bounds
     * follow it.
     */
    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        this.setPosition(this.getX(), this.getY());
    }

    /**
     * For rectangles a new box is made on each call and centred on the current x and y; other
     * types keep their bounds as they were.
     */
    public void setSize(float width, float height) {
        super.setSize(width, height);
        this.frameWidth = width;
        this.frameHeight = height;
        if (this.shapeType == 0) {
            this.bounds = new Rectangle(0.0F, 0.0F, width, height);
            this.bounds.x = this.getX() - width / 2.0F;
            this.bounds.y = this.getY() - height / 2.0F;
            if (WorldScreen.debugEnabled) {
                this.buildTexture();
            }
        }

    }

    /**
     * frameHeight holds the current height, so only the width changes.
     */
    public void setWidth(float width) {
        super.setWidth(width);
        this.setSize(width, this.frameHeight);
    }

    public void setX(float x) {
        super.setX(x);
        this.position.x = x;
        this.updateBoundsRect();
    }

    public void setY(float y) {
        super.setY(y);
        this.position.y = y;
        this.updateBoundsRect();
    }

    /**
     * Uses the Actor setters directly, so frameWidth, frameHeight and bounds keep their old values
     * while the actor's size becomes the diameter.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        this.setShapeType(1);
        super.setWidth(radius * 2.0F);
        super.setHeight(radius * 2.0F);
        if (WorldScreen.debugEnabled) {
            this.buildTexture();
        }
    }

    /**
     * The image and the child group sit outside the stage, so they are advanced here.
     */
    public void act(float delta) {
        super.act(delta);
        if (this.image != null) {
            this.image.act(delta);
        }

        if (this.children != null) {
            this.children.act(delta);
        }

    }

    public void setParentBody(PhysicsActor parent) {
        this.parent = parent;
    }

    /**
     * Example: force (0, -10), delta 0.5 and speedScale 2 add -10 to velocity.y.
     */
    public void accelerate(Vector2 force, float delta) {
        this.velocity.x += force.x * delta * this.speedScale;
        this.velocity.y += force.y * delta * this.speedScale;
    }

    public void setGravity(float x, float y) {
        this.gravity2.x = x;
        this.gravity2.y = y;
    }

    public void placeAt(Vector2 target) {
        this.setPosition(target.x, target.y);
    }

    public void fitToRect(Rectangle rect) {
        this.setSize(rect.width, rect.height);
    }

    /**
     * The world is told only when the flag actually changes and the actor belongs to a world.
     */
    public void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (this.worldScreen != null) {
                this.worldScreen.queueUpdate(this);
            }
        }

    }

    public void setHeld(boolean held) {
        if (this.held != held) {
            this.held = held;
            if (this.worldScreen != null) {
                this.worldScreen.queueUpdate(this);
            }
        }

    }

    /**
     * One step: acceleration into velocity, drag, speed clamps, an optional parent carry, then
     * position, rotation and bounds; lastVelocity keeps the velocity from before the step.
     */
    public final void simulate(float delta) {
        this.lastVelocity.set(this.velocity);
        this.tmpVec.set(this.acceleration).scl(delta);
        this.velocity.add(this.tmpVec);
        // An upward speed above 50 turns simulated on before the snapshot below, so this same step
        // already takes the drag branch for simulated actors.
        if (this.velocity.y > 50) {
            this.setSimulated(true);
        }

        this.wasSimulated = this.isSimulated();
        if (!this.isSimulated()) {
            // Drag is given per 60 Hz frame: groundDrag 0.1 at delta 1/60 multiplies by 0.9.
            // Non-simulated actors lose only horizontal speed; simulated ones lose speed on both
            // axes.
            if (this.airDrag > 0) {
                this.velocity.x *= 1 - this.airDrag * delta * 60;
            }
        } else {
            if (this.groundDrag > 0) {
                this.velocity.x *= 1 - this.groundDrag * delta * 60;
                this.velocity.y *= 1 - this.groundDrag * delta * 60;
            }
        }

        this.tmpVec.set(this.velocity).scl(delta);
        this.step.set(this.tmpVec);
        // Example: minSpeedY -400, delta 0.02 and velocity.y -500 give step -10, below -8, so the
        // step becomes -8 and velocity.y -400.
        if (this.velocity.y < 0 && this.minSpeedY < 0 && this.step.y < 0 && this.step.y < this.minSpeedY * delta) {
            this.step.y = this.minSpeedY * delta;
            this.velocity.y = this.minSpeedY;
        }

        // The velocity is clipped along with the step, so the next call starts from the capped
        // speed.
        if (this.maxSpeedY != 0) {
            if (this.step.y > 0) {
                if (this.step.y > this.maxSpeedY * delta) {
                    this.step.y = this.maxSpeedY * delta;
                    this.velocity.y = this.maxSpeedY;
                }
            } else if (this.step.y < 0 && this.step.y < -this.maxSpeedY * delta) {
                this.step.y = -this.maxSpeedY * delta;
                this.velocity.y = -this.maxSpeedY;
            }
        }

        if (this.maxSpeedX != 0) {
            if (this.step.x > 0) {
                if (this.step.x > this.maxSpeedX * delta) {
                    this.step.x = this.maxSpeedX * delta;
                    this.velocity.x = this.maxSpeedX;
                }
            } else if (this.step.x < 0 && this.step.x < -this.maxSpeedX * delta) {
                this.step.x = -this.maxSpeedX * delta;
                this.velocity.x = -this.maxSpeedX;
            }
        }

        // Carries the actor by the parent's velocity times delta, read as it stands when this call
        // runs.
        if (this.parent != null && this.followParent && !this.isSimulated()) {
            this.tmpVec.set(this.parent.velocity).scl(delta);
            this.step.add(this.tmpVec);
        }

        this.position.add(this.step);
        // setX and setY copy position back into the actor and re-centre the bounds.
        this.setX(this.position.x);
        this.setY(this.position.y);

        this.rotateBy(this.angularSpeed * delta);
        // Damping is applied per call whatever delta is: 0.1 removes a tenth of the spin each
        // step.
        this.angularSpeed *= 1 - this.angularDamping;

        this.updateBoundsRect();
    }

    @Override
    public void moveBy(float x, float y) {
        super.moveBy(x, y);
        position.x += x;
        position.y += y;
        updateBoundsRect();
    }

    /**
     * Circles and type 2 keep no live box; their extents come from x, y and the radius or size.
     */
    protected void updateBoundsRect() {
        if (this.shapeType == 0) {
            this.bounds.x = this.getX() - this.frameWidth / 2.0F;
            this.bounds.y = this.getY() - this.frameHeight / 2.0F;
        }

    }

    /**
     * Set by setGravity; the constructor starts it at (0, 1).
     */
    protected Vector2 gravity2;
    /**
     * Velocity as it was before the latest simulate call.
     */
    public Vector2 lastVelocity;
}
