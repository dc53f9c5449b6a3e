/*
 * Runs a physics game screen whose render method does the whole frame: it clamps the frame time,
 * reconciles queued membership changes and deferred removals, advances camera and stages, steps
 * in-view bodies, and reports overlaps to the abstract onCollide. Three lists share the actors:
 * actors holds every added actor, updateActors the ones not pressed (these go into the grid), and
 * physicsActors the ones not held (these go to the PhysicsWorld). Removals are queued and applied
 * at fixed points in the frame, so no list shrinks while render walks it. Without initGrid,
 * collision falls back to testing every pair in updateActors.
 */
package app.physics;

import app.core.BaseScreen;
import app.core.UiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * Gameplay screen driving actor updates, physics, and collision detection.
 *
 * <p>Frame sequence:
 * <ol>
 *   <li>Apply queued list changes and flush removals.</li>
 *   <li>Update the view bounds, the camera and the stages.</li>
 *   <li>Rebuild the spatial {@link QuadTree} every {@code gridRefreshInterval} frames.</li>
 *   <li>For each candidate actor in view: apply gravity, simulate, and resolve it against the
 *       {@link PhysicsWorld}.</li>
 *   <li>Broad-phase collision; call {@link #onCollide} for each overlapping pair.</li>
 * </ol>
 *
 * <p>Key fields:
 * <ul>
 *   <li>{@code actors} — all live actors.</li>
 *   <li>{@code updateActors} — actors taking part in actor-to-actor collision.</li>
 *   <li>{@code physicsActors} — non-held actors pushed to the PhysicsWorld.</li>
 *   <li>{@code grid} — spatial partition; rebuilt periodically for broad-phase culling.</li>
 * </ul>
 *
 * Extend this class to define a game level; implement {@link #onCollide} to handle contacts.
 */
public abstract class WorldScreen extends BaseScreen {

    public static boolean debugEnabled;
    protected CameraController cameraControl;
    /**
     * Null until initGrid runs; render then uses the all-pairs loop over updateActors instead of
     * grid lookups.
     */
    private QuadTree grid;
    /**
     * Counted down once per unpaused frame; with an interval of 5 the grid is rebuilt on every
     * fifth frame, and setting the countdown to 0 forces a rebuild on the next frame.
     */
    private int gridRefreshInterval;
    private int gridCountdown;
    private Group parentGroup;
    private float cullTimer;
    /**
     * Held by pauseFor and handed to onPendingScreen when resumeWorld runs.
     */
    private String pendingScreenName;

    /**
     * Only these actors are inserted into the grid, so a pressed actor is never returned as a
     * neighbour by grid.retrieve.
     */
    private final Array updateActors = new Array<>();
    /**
     * Passed each frame to PhysicsWorld.updateInView.
     */
    private final Array physicsActors = new Array<>();
    /**
     * Bodies whose pressed or held flags changed; render reconciles them with the two membership
     * lists at the start of the next frame.
     */
    private Array pendingUpdates = new Array<>();
    /**
     * -1 means not paused; a positive value is reduced by the clamped delta in render until it
     * reaches 0 or less.
     */
    private float pauseDuration = -1f;
    /**
     * Scratch vectors reused by pathClear so a path probe allocates nothing.
     */
    protected Vector2 tmpPosition = new Vector2();
    protected Vector2 tmpDirection = new Vector2();
    /**
     * During a timed pause, the front stage still acts only while this is false.
     */
    private boolean updatesPaused = false;
    /**
     * Collision passes run on one frame in frameSkipLimit + 1. With a limit of 2, the counter goes
     * -1 (reset to 2, enabled), 1, 0, -1 (enabled), so the passes run on every third frame; 0
     * enables them every frame.
     */
    protected int frameSkipLimit = 0;
    private int frameCounter = 0;
    private boolean collisionEnabled = true;
    /**
     * Camera rectangle, rewritten at the start of each render.
     */
    private final Rectangle viewBounds = new Rectangle();
    /**
     * The view grown by half its size on every side. An 800×480 view at (0,0) becomes
     * (-400,-240,1600,960).
     */
    private final Rectangle expandedBounds = new Rectangle();
    private Array nearbyActors = new Array<>();
    /**
     * Either the culled subset built by updateCulling or, with culling off, the very same Array
     * object as actors.
     */
    private Array candidateActors = new Array<>();
    private float cullInterval = 1f;
    private boolean useCulling = false;
    private final Array<PhysicsActor> actors;
    /**
     * Actors queued by removeActorLater; drained by flushRemovals near the start of the next
     * render.
     */
    private Array removalQueue;
    private Array bodyRemovalQueue;
    /**
     * Applied through accelerate to each in-view candidate whose ignoreCollision is false.
     */
    protected Vector2 gravity;
    private PhysicsWorld world;

    /**
     * Empties the shared static event pool and refills it with 5 entries. It then calls
     * resumeWorld, which sets pauseDuration to -1; no screen name is pending, so onPendingScreen
     * is not called.
     */
    public WorldScreen() {
        this.actors = new Array<>();
        this.removalQueue = new Array<>();
        this.bodyRemovalQueue = new Array<>();
        this.gravity = new Vector2(0f, -1000f);
        this.world = new PhysicsWorld(this);
        PhysicsActor.eventPool.clear();
        UiUtils.prefillPool(5, PhysicsActor.eventPool);
        this.resumeWorld();
    }

    /**
     * Tests a body against its cached neighbours, or against every world body when that list is
     * empty, and calls onCollide with a delta of 0 for each overlap. render uses it for dead
     * candidates in place of resolveBody.
     */
    private void collideActor(PhysicsActor body) {
        Array bodies = body.neighbors;
        if (bodies.size <= 0) {
            bodies = this.getWorld().getBodies();
        }

        // The size is read once, so bodies added during onCollide are not visited in this pass.
        int count = bodies.size;

        for (int j = 0; j < count; ++j) {
            PhysicsActor other = (PhysicsActor) bodies.get(j);
            if (other.overlaps(body)) {
                this.onCollide(body, other, 0f);
            }
        }

    }

    /**
     * Flags every actor for a neighbour refresh after the world's body set changes.
     */
    private void markAllDirty() {
        int i = 0;

        while (true) {
            if (i >= this.actors.size) {
                return;
            }

            // Stale actors refresh their neighbour lists in render, and only while they are out of
            // view.
            this.actors.get(i).neighborsStale = true;
            ++i;
        }
    }

    /**
     * Skips the square root so callers can compare against a squared radius; (0,0) to (3,4) gives
     * 25.
     */
    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * Removes each queued actor from all three lists and detaches it from this world. Until this
     * runs, a queued actor stays in those lists with enabled false.
     */
    private void flushRemovals() {
        int count = this.removalQueue.size;
        if (count == 0) {
            return;
        }
        int i = 0;

        while (true) {
            if (i >= count) {
                this.removalQueue.clear();
                return;
            }

            PhysicsActor actor = (PhysicsActor) this.removalQueue.get(i);
            this.actors.removeValue(actor, true);
            actor.setWorld(null);
            this.updateActors.removeValue(actor, true);
            this.physicsActors.removeValue(actor, true);
            ++i;
        }
    }

    /**
     * World bodies are removed only here, at the end of render. Marking every actor stale
     * afterwards makes cached neighbour lists drop the removed bodies.
     */
    private void flushBodyRemovals() {
        int count = this.bodyRemovalQueue.size;
        if (count == 0) {
            return;
        }

        for (int j = 0; j < count; ++j) {
            this.getWorld().removeBody((PhysicsActor) this.bodyRemovalQueue.get(j));
            ((PhysicsActor) this.bodyRemovalQueue.get(j)).setWorld(null);
        }

        this.bodyRemovalQueue.clear();
        this.markAllDirty();
    }

    /**
     * Rebuilds candidateActors at most once per cullInterval seconds. Adding or removing an actor
     * sets cullTimer to 0, so the next call with any positive delta rebuilds at once.
     */
    private void updateCulling(float delta) {
        this.cullTimer -= delta;
        if (this.cullTimer < 0f) {
            this.cullTimer = this.cullInterval;
            this.candidateActors.clear();
            int i = 0;

            while (true) {
                if (i >= this.actors.size) {
                    return;
                }

                PhysicsActor actor = this.actors.get(i);
                if (actor.isVisible()) {
                    actor.updateOffScreen(this.viewBounds);
                }

                // Tested against the expanded bounds so actors near the edge stay candidates
                // between rebuilds. The enabled flag this sets is overwritten when render rechecks
                // against viewBounds.
                if (this.isInView(actor, this.expandedBounds)) {
                    this.candidateActors.add(actor);
                }

                ++i;
            }
        }
    }

    /**
     * Clears the tree and reinserts only updateActors, so positions in the grid are as current as
     * the last rebuild.
     */
    private void rebuildGrid() {
        this.grid.reset();
        int i = 0;

        while (true) {
            if (i >= this.updateActors.size) {
                return;
            }

            this.grid.insert((PhysicsActor) this.updateActors.get(i));

            ++i;

        }
    }

    @Override
    protected void initCamera() {
        super.initCamera();
        // render reads cameraControl every frame, so this override must have run before the first
        // render.
        this.cameraControl = new CameraController(this.camera);
    }

    @Override
    protected void onUpdate(float f) {
    }

    public void addToWorld(PhysicsActor physicsBody) {
        this.addActorTo(physicsBody, null, null, null);
    }

    /**
     * Places the actor in a container: the given group first, otherwise parentGroup, otherwise the
     * main stage root. Within that container a nextSibling takes precedence over previousSibling.
     * It then sets list membership from the actor's held and pressed flags.
     */
    public void addActorTo(PhysicsActor actor, Group group, PhysicsActor nextSibling, PhysicsActor previousSibling) {
        // Cancels a pending removal, so an actor removed and re-added in the same frame survives
        // flushRemovals.
        if (this.removalQueue.contains(actor, true)) {
            this.removalQueue.removeValue(actor, true);
        }

        if (!this.actors.contains(actor, true)) {
            this.actors.add(actor);
        }

        // Detaches the actor from any current parent before it is reattached below.
        if (actor.hasParent()) {
            actor.remove();
        }

        if (group == null) {
            if (this.parentGroup == null) {
                if (nextSibling != null) {
                    this.mainStage.getRoot().addActorBefore(nextSibling, actor);
                } else if (previousSibling != null) {
                    this.mainStage.getRoot().addActorAfter(previousSibling, actor);
                } else {
                    this.mainStage.addActor(actor);
                }
            } else {
                this.parentGroup.addActor(actor);
                if (nextSibling != null) {
                    this.parentGroup.addActorBefore(nextSibling, actor);
                } else if (previousSibling != null) {
                    this.parentGroup.addActorAfter(previousSibling, actor);
                } else {
                    this.parentGroup.addActor(actor);
                }
            }
        } else if (nextSibling != null) {
            group.addActorBefore(nextSibling, actor);
        } else if (previousSibling != null) {
            group.addActorAfter(previousSibling, actor);
        } else {
            group.addActor(actor);
        }

        actor.setWorld(this);
        if (!actor.isHeld()) {
            actor.neighborsStale = true;
        }

        if (!actor.isHeld() && !this.physicsActors.contains(actor, true)) {
            this.physicsActors.add(actor);
            actor.neighborsStale = true;
        }

        if (!actor.isPressed() && !this.updateActors.contains(actor, true)) {
            this.updateActors.add(actor);
            if (this.grid != null) {
                // A countdown of 0 makes the next frame rebuild the grid, so the new actor is
                // found by retrieve.
                this.gridCountdown = 0;
            }
        }

        if (this.useCulling) {
            this.cullTimer = 0f;
        }

        this.onActorAdded(actor);
    }

    /**
     * Places actor2 directly after actor in the main container.
     */
    public void insertAfter(PhysicsActor actor, PhysicsActor actor2) {
        this.insertAfterIn(actor, actor2, null);
    }

    public void insertAfterIn(PhysicsActor actor, PhysicsActor actor2, Group group) {
        this.addActorTo(actor2, group, null, actor);
    }

    /**
     * Places actor2 directly before actor, which becomes nextSibling in addActorTo.
     */
    public void insertBefore(PhysicsActor actor, PhysicsActor actor2) {
        this.insertBeforeIn(actor, actor2, null);
    }

    public void insertBeforeIn(PhysicsActor actor, PhysicsActor actor2, Group group) {
        this.addActorTo(actor2, group, actor, null);
    }

    public void addBody(PhysicsActor physicsBody, boolean fixed) {
        this.addBodyTo(physicsBody, fixed, null);
    }

    /**
     * Adds the body to the PhysicsWorld, then marks all neighbour lists stale. The world never steps
     * a fixed body.
     */
    public void addBodyTo(PhysicsActor physicsBody, boolean fixed, Group group) {
        this.getWorld().addBody(physicsBody, fixed, group);
        physicsBody.setWorld(this);
        this.markAllDirty();
    }

    protected void onActorAdded(PhysicsActor physicsBody) {
    }

    /**
     * Called by removeActorLater on every call, before the actor leaves the lists.
     */
    protected void onActorRemoved(PhysicsActor physicsBody) {
    }

    protected void onReset() {
    }

    /**
     * Receives the screen name given to pauseFor, from resumeWorld.
     */
    protected void onPendingScreen(String string) {
    }

    /**
     * Returns the first world body, in world list order, that overlaps the given one, or null when
     * none does.
     */
    public PhysicsActor findCollider(PhysicsActor physicsBody) {
        Array physicsBodyList = this.getWorld().getBodies();

        for (int i = 0; i < physicsBodyList.size; ++i) {
            PhysicsActor body = (PhysicsActor) physicsBodyList.get(i);
            if (body.overlaps(physicsBody)) {
                return body;
            }
        }

        return null;
    }

    /**
     * Probes one unit below startY, moving down by step each time, and returns the distance
     * travelled when a probe is inside a world body. From startY 100 with step 10 and solid ground
     * at y≤69, the probes fall at 99, 89, 79 and 69, giving 30. It returns maxDistance when
     * nothing is hit or startY drops below 0; step must be positive for the probe to move.
     */
    public int scanDownForGround(float startX, float startY, int step, int maxDistance) {
        for (int distance = 0; distance < maxDistance; distance += step) {
            if (this.getWorld().containsPoint(startX, startY - 1f)) {
                return distance;
            }

            if (startY < 0f) {
                break;
            }

            startY -= step;
        }
        return maxDistance;
    }

    public Array<PhysicsActor> getActors() {
        // Returns the live list itself, which render and the removal code change.
        return this.actors;
    }

    public PhysicsWorld getWorld() {
        return this.world;
    }

    /**
     * Fills actorList with every world body whose edges are no farther than range from the actor's
     * x,y point on each side. With range 50 and the actor at x=100, a body whose left edge is at
     * 160 is skipped (60 > 50).
     */
    public void collectNearby(PhysicsActor actor, float range, Array actorList) {
        actorList.clear();
        Array allBodies = this.getWorld().getBodies();
        int count = allBodies.size;

        for (int i = 0; i < count; ++i) {
            PhysicsActor other = (PhysicsActor) allBodies.get(i);
            if (other.getLeft() - actor.getX() > range || actor.getX() - other.getRight() > range || actor.getY() - other.getTop() > range || other.getBottom() - actor.getY() > range) {
                // not close enough, skip
            } else {
                actorList.add(other);
            }
        }
    }

    public void initGrid(float mapWidth, float mapHeight, int refreshInterval) {
        float whRatio = mapWidth / mapHeight;
        // Aspect ratios of 2 or more, or of 0.5 or less, use SubdividingQuadNode: 4000×1000 (ratio
        // 4) does, while 1000×800 (ratio 1.25) uses QuadTree. A mapHeight of 0 with a positive
        // mapWidth gives infinity and takes the subdividing branch.
        if (!(whRatio >= 2f) && !(whRatio <= 0.5f)) {
            this.grid = new QuadTree(0, 0f, 0f, mapWidth, mapHeight);
        } else {
            this.grid = new SubdividingQuadNode(0, 0f, 0f, mapWidth, mapHeight);
        }

        // gridCountdown keeps its current value, 0 on a fresh screen, so the first frame after
        // this call builds the grid.
        this.gridRefreshInterval = refreshInterval;
    }

    /**
     * Returns true if the point is not inside the world's bodies.
     */
    public boolean isPointFree(float x, float y) {
        return !this.getWorld().containsPoint(x, y);
    }

    public boolean canReach(PhysicsActor actor1, PhysicsActor actor2, int velocity) {
        // Limits the probe to about 1000 units of travel.
        return this.pathClear(actor1, actor2, velocity, 1000f);
    }

    @Override
    public void dispose() {
        super.dispose();
        PhysicsActor.eventPool.clear();
        Iterator actorIterator = this.actors.iterator();

        while (actorIterator.hasNext()) {
            PhysicsActor physicsBody = (PhysicsActor) actorIterator.next();
            physicsBody.dispose();
        }

        if (this.grid != null) {
            this.grid.clearAll();
        }
    }

    /**
     * Marches from actor1's position toward actor2's in steps of length i. It fails at the first
     * probe inside a world body, or once travel exceeds fDistance. It succeeds when a step lands
     * within sqrt(1.2)·i of the target. From (0,0) to (100,0) with i=10, the probe at (90,0) gives
     * 100 < 120, so the result is true if every earlier probe was free.
     */
    public boolean pathClear(PhysicsActor actor1, PhysicsActor actor2, int i, float fDistance) {
        boolean pathClear = false;
        Vector2 startPos = actor1.position;
        Vector2 endPos = actor2.position;
        this.tmpPosition.set(startPos);
        Vector2 dir = this.tmpDirection;
        dir.x = endPos.x - startPos.x;
        dir.y = endPos.y - startPos.y;
        // libGDX nor leaves a zero vector unchanged, so with equal positions the step stays at the
        // start and the distance 0 passes at once when i is nonzero and the start point is free.
        dir = dir.nor().scl(i);
        float traveled = 0f;

        while (true) {
            // The start point itself is tested before the first step.
            if (this.isPointFree(this.tmpPosition.x, this.tmpPosition.y)) {
                this.tmpPosition.x += dir.x;
                this.tmpPosition.y += dir.y;
                float d = Vector2.dst2(this.tmpPosition.x, this.tmpPosition.y, endPos.x, endPos.y);
                if (d < i * i * 1.2f) {
                    pathClear = true;
                    break;
                }

                if (traveled > fDistance) {
                    break;
                }

                traveled += i;
                continue;
            }
            break;
        }

        return pathClear;
    }

    public boolean isInView(PhysicsActor actor, Rectangle bounds) {
        actor.enabled = true;
        // A body partly outside bounds still
        // counts as in view, with enabled false, until it is more than size × fadeSpeed past an
        // edge. For width 800 and fadeSpeed 0.5, that is 400 units past the right edge.
        float offRight = actor.getLeft() - (bounds.x + bounds.width);
        if (offRight > 0.0f) {
            actor.enabled = false;
            if (offRight > bounds.width * actor.fadeSpeed) {
                return false;
            }
        }
        float offLeft = bounds.x - actor.getRight();
        if (offLeft > 0.0f) {
            actor.enabled = false;
            if (offLeft > bounds.width * actor.fadeSpeed) {
                return false;
            }
        }
        // Positive when the actor's bottom lies above bounds.y + height; the vertical checks scale
        // with the bounds height, not its width.
        float offBottom = actor.getBottom() - (bounds.y + bounds.height);
        if (offBottom > 0.0f) {
            actor.enabled = false;
            if (offBottom > bounds.height * actor.fadeSpeed) {
                return false;
            }
        }
        // Positive when the actor's top lies below bounds.y.
        float offTop = bounds.y - actor.getTop();
        if (offTop > 0.0f) {
            actor.enabled = false;
            if (offTop > bounds.height * actor.fadeSpeed) {
                return false;
            }
        }
        return true;
    }

    public void pauseWorld() {
        // Float.MAX_VALUE minus a 0.1 s step rounds back to Float.MAX_VALUE, so this pause never
        // counts down and lasts until resumeWorld is called.
        this.pauseFor(Float.MAX_VALUE, null);
    }

    /**
     * When duration runs out, resumeWorld passes screenName to onPendingScreen.
     */
    public void pauseFor(float duration, String screenName) {
        // Any duration of 0 or less leaves render's pause branch inactive, so stages and physics
        // keep running while actors and world stay paused until resumeWorld.
        this.pauseDuration = duration;
        this.pendingScreenName = screenName;
        Iterator iterator = this.actors.iterator();
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            actor.pause();
        }
        this.getWorld().pauseAll();
    }

    /**
     * Queues the actor once and disables it at once, removes it from its stage parent now, and
     * fires onActorRemoved on every call, even a repeated one.
     */
    public void removeActorLater(PhysicsActor physicsBody) {
        if (!this.removalQueue.contains(physicsBody, true)) {
            this.removalQueue.add(physicsBody);
            physicsBody.enabled = false;
        }

        if (physicsBody.hasParent()) {
            this.removeActor(physicsBody);
        }

        if (this.useCulling) {
            this.cullTimer = 0f;
        }

        this.onActorRemoved(physicsBody);
    }

    @Override
    protected void reset() {
        super.reset();
        this.onReset();
    }

    public void removeBodyLater(PhysicsActor physicsBody) {
        // No duplicate check, so a repeated call queues the body again.
        this.bodyRemovalQueue.add(physicsBody);
    }

    public void resumeUpdates() {
        this.updatesPaused = false;
    }

    public void resumeWorld() {
        this.pauseDuration = -1f;
        // Saved in a local before the callback, then cleared.
        String screenName = this.pendingScreenName;
        if (screenName != null) {
            this.onPendingScreen(screenName);
        }
        this.pendingScreenName = null;
        this.resumeUpdates();
        Iterator iterator = this.actors.iterator();
        while (iterator.hasNext()) {
            PhysicsActor actor = (PhysicsActor) iterator.next();
            actor.resume();
        }
        this.getWorld().resumeAll();
    }

    /**
     * Call after changing an actor's pressed or held flag so its list membership follows on the
     * next frame.
     */
    public void queueUpdate(PhysicsActor physicsBody) {
        this.pendingUpdates.add(physicsBody);
    }

    @Override
    public void render(float delta) {
        // Long hitches are simulated as 0.1 s, so a 0.5 s stall advances physics by only 0.1 s.
        if (delta > 0.1f) {
            delta = 0.1f;
        }
        this.renderStages();
        // Bounds are read before cameraControl.update further down, so they reflect the camera as
        // of the previous frame.
        this.viewBounds.width = this.cameraControl.getViewWidth();
        this.viewBounds.height = this.cameraControl.getViewHeight();
        this.viewBounds.x = this.cameraControl.getLeft();
        this.viewBounds.y = this.cameraControl.getBottom();
        int queueIndex = 0;
        if (this.pendingUpdates.size > 0) {
            // Reconciles membership with each queued body's current flags. isPressed() true takes
            // it out of actor-to-actor collision, and a held body leaves the physics list.
            while (queueIndex < this.pendingUpdates.size) {
                PhysicsActor queued = (PhysicsActor) this.pendingUpdates.get(queueIndex);
                if (queued.isPressed()) {
                    this.updateActors.removeValue(queued, true);
                } else if (!this.updateActors.contains(queued, true)) {
                    this.updateActors.add(queued);
                }
                if (queued.isHeld()) {
                    this.physicsActors.removeValue(queued, true);
                } else if (!this.physicsActors.contains(queued, true)) {
                    this.physicsActors.add(queued);
                }
                ++queueIndex;
            }
            this.pendingUpdates.clear();
        }
        this.flushRemovals();
        this.updateScheduler(delta);
        // While paused, the main stage, camera, grid, physics, collisions, body removals and frame
        // counter are skipped. With 0.25 s and 0.1 s frames, the duration goes 0.15, 0.05, -0.05,
        // and the world resumes on the third frame, which still returns early.
        if (this.pauseDuration > 0f) {
            this.pauseDuration -= delta;
            if (this.pauseDuration <= 0f) {
                this.resumeWorld();
            }
            if (!this.updatesPaused) {
                this.frontStage.act(delta);
            }
            return;
        }
        this.onUpdate(delta);
        this.cameraControl.update(delta);
        this.mainStage.act(delta);
        this.frontStage.act(delta);
        if (this.grid != null) {
            --this.gridCountdown;
            if (this.gridCountdown <= 0) {
                this.rebuildGrid();
                this.gridCountdown = this.gridRefreshInterval;
            }
        }

        // Only non-held actors are passed, together with the current view.
        this.getWorld().updateInView(delta, this.physicsActors, this.viewBounds);

        if (this.useCulling) {
            this.expandedBounds.set(this.viewBounds);
            this.expandedBounds.x -= this.viewBounds.width / 2f;
            this.expandedBounds.y -= this.viewBounds.height / 2f;
            this.expandedBounds.width = this.viewBounds.width * 2f;
            this.expandedBounds.height = this.viewBounds.height * 2f;
            this.updateCulling(delta);
        } else {
            // Aliasing means actors added or removed later are seen without any rebuild.
            this.candidateActors = this.actors;
        }

        queueIndex = 0;
        // The count is read once, so actors added during the loop wait for the next frame;
        // removals are deferred, so indices stay valid.
        int candidateCount = this.candidateActors.size;
        while (queueIndex < candidateCount) {
            PhysicsActor candidate = (PhysicsActor) this.candidateActors.get(queueIndex);
            if (candidate.isVisible()) {
                candidate.updateOffScreen(this.viewBounds);
            }
            // Out-of-view actors skip gravity and simulation, and only they refresh stale
            // neighbour lists.
            if (!this.isInView(candidate, this.viewBounds)) {
                candidate.culled = true;
                candidate.onOutOfView(delta);
                if (candidate.neighborsStale) {
                    candidate.refreshNeighbors();
                }
            } else {
                candidate.culled = false;
                if (!candidate.ignoreCollision) {
                    candidate.accelerate(this.gravity, delta);
                }
                candidate.checkOutOfRange();
                candidate.onFrame(delta);
                candidate.simulate(delta);

                // Dead bodies only get overlap callbacks through collideActor, whether held or
                // not. Live non-held bodies are resolved by the world, and live held bodies get
                // neither.
                if (!candidate.isHeld()) {
                    if (candidate.dead) {
                        this.collideActor(candidate);
                    } else {
                        this.getWorld().resolveBody(candidate, delta);
                    }
                } else if (candidate.dead) {
                    this.collideActor(candidate);
                }
            }
            // Runs only on collision frames, for attached, visible, non-pressed actors that are in
            // view this frame.
            if (candidate.getParent() != null && this.collisionEnabled && this.grid != null && !candidate.isPressed() && candidate.isVisible() && !candidate.culled) {
                this.nearbyActors.clear();
                this.grid.retrieve(this.nearbyActors, candidate);
                int nearbyIndex = 0;
                while (nearbyIndex < this.nearbyActors.size) {
                    PhysicsActor nearby = (PhysicsActor) this.nearbyActors.get(nearbyIndex);
                    // isPressed is rechecked for each pair because an earlier onCollide may have
                    // changed it.
                    if (candidate != nearby && nearby.isVisible() && nearby.getParent() != null && !candidate.isPressed() && !nearby.isPressed() && candidate.overlaps(nearby)) {
                        this.onCollide(candidate, nearby, delta);
                        // A pair member detached during onCollide forces a grid rebuild on the
                        // next frame.
                        if (candidate.getParent() == null || nearby.getParent() == null) {
                            this.gridCountdown = 0;
                        }
                    }
                    ++nearbyIndex;
                }
            }
            ++queueIndex;
        }

        // Fallback when no grid exists: each unordered pair is tested once (j > i), and pairs
        // where both actors are culled are skipped.
        if (this.grid == null && this.collisionEnabled) {
            int actorIndex = 0;
            int totalActors = this.updateActors.size;
            while (actorIndex < totalActors) {
                PhysicsActor primary = (PhysicsActor) this.updateActors.get(actorIndex);
                if (primary.isVisible()) {
                    // The pair loop reads updateActors itself; nearbyActors stays the grid pass's
                    // own list, which it clears.
                    Array others = this.updateActors;
                    int secondaryIndex = actorIndex + 1;
                    while (secondaryIndex < others.size) {
                        PhysicsActor secondary = (PhysicsActor) others.get(secondaryIndex);
                        if ((!primary.culled || !secondary.culled) && secondary.isVisible() && !primary.isPressed() && !secondary.isPressed() && primary.overlaps(secondary)) {
                            this.onCollide(primary, secondary, delta);
                        }
                        ++secondaryIndex;
                    }
                }
                ++actorIndex;
            }
        }
        // World bodies queued by removeBodyLater are dropped only after all iteration for the frame,
        // so the world's body list never changes mid-loop.
        this.flushBodyRemovals();
        // The result sets collisionEnabled for the next frame, not this one.
        --this.frameCounter;
        if (this.frameCounter < 0) {
            this.frameCounter = this.frameSkipLimit;
            this.collisionEnabled = true;
        } else {
            this.collisionEnabled = false;
        }
    }

    /**
     * Called with delta from both collision passes, and with 0 from collideActor.
     */
    public abstract void onCollide(final PhysicsActor body1, final PhysicsActor body2, float delta);

    @Override
    public void resume() {
        super.resume();
    }
}
