/*
 * A smoke stream along a polyline. The constructor reads coordinate pairs into path points,
 * derives the bounding box and centre, then runs 2000 frames of 1/60 s (about 33 s) so smoke
 * already fills the path. Each frame spawns a pooled particle at the first point every 0.1–0.2 s
 * and moves each live particle by its path velocity toward a jittered target. When a particle
 * passes its target it is aimed at the next point. After the last point it is released to drift
 * and fade, then frees itself to the pool. smokeOverlaps tests an actor against the particles
 * still on the path.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class PathEmitter extends PhysicsActor {

    private class PathParticle extends SmokeParticle {

        public PathParticle(Pool pool) {
            super(pool);
            setImage(PocongGame.createImage("smoke2"));
            this.fadeSpeed = 0.1f;
        }

        /**
         * Index of the path point the particle is heading for. It starts at 1.
         */
        public int pathIndex;
        private final Vector2 target = new Vector2();
        private Vector2 pathVelocity = new Vector2();
        private float fadeTimer;
        private boolean fading;

        @Override
        public void onFrame(float delta) {
            if(this.fading) {
                if((this.fadeTimer -= delta) < 0) {
                    this.worldScreen.removeActorLater(this);
                    this.pool.free(this);

                }
            }
        }

        public void release() {
            // pathVelocity is only applied by hand in the emitter's onFrame. On release it becomes
            // the physics velocity, so the particle keeps drifting while it fades.
            this.velocity.set(this.pathVelocity);
            this.fading = true;
            this.fadeTimer = MathUtils.random(0.5f, 1f);
            // When enabled, alpha fades over 0.6 s while fadeTimer (0.5–1 s) runs. Otherwise the
            // particle is removed and pooled at once.
            if(enabled) addAction(Actions.alpha(0f, 0.6f));
            else {
                this.worldScreen.removeActorLater(this);
                this.pool.free(this);
            }
        }

        @Override
        public void reset() {
            super.reset();

            this.fading = false;
            setVelocity(0, 0);
            clearActions();
            float f = MathUtils.random(1f, 4f);
            setScale(f);
        }

        public void aimAt(Vector2 v) {
            // The target is jittered ±32 on each axis so particles spread around the path.
            this.target.set(v.x + MathUtils.random(-32f, 32f), v.y + MathUtils.random(-32f, 32f));
            float dx = this.target.x - getX(), dy = this.target.y - getY();
            this.pathVelocity.set(dx, dy);
            // Speed is 200–230 toward the target. For example, dx 30 and dy 40 (length 50) scaled
            // to 200 gives (120, 160).
            this.pathVelocity.setLength(MathUtils.random(200f, 230f));
        }

    }
    
    private float spawnTimer;
    private Array<Vector2> path;
    private final BaseLevel level;
    private final Array<PathParticle> particles;
    private final Array<PathParticle> finished;
    private Vector2 center;
    private Pool particlePool;
    
    public PathEmitter(BaseLevel level, float[] coOrds) {
        
        this.path = new Array<Vector2>();
        this.particles = new Array<PathParticle>();
        this.finished = new Array<PathParticle>();
        
        // Each particle is built with this pool so it can free itself once it has faded.
        this.particlePool = new Pool() {
            @Override
            protected SmokeParticle newObject() {
                return new PathParticle(particlePool);
            }
        };
        
        this.ignoreCollision = true;
        this.setHeld(true);
        
        this.fadeSpeed = 0.1f;
        
        this.level = level;
        
        // Bounds start from the first pair. coOrds must hold an even count and at least two pairs,
        // since spawn reads points 0 and 1.
        float minX = coOrds[0], minY = coOrds[1], maxX = minX, maxY = minY;
        for(int i = 0; i < coOrds.length; i += 2) {

            float x = coOrds[i], y = coOrds[i + 1];
            if(x < minX) minX = x;
            if(x > maxX) maxX = x;
            if(y > maxY) maxY = y;
            if(y < minY) minY = y;
            this.path.add(new Vector2(x, y));
        }
        
        setSize(maxX - minX, maxY - minY);
        
        // Centre of the bounding box. X from 100 to 300 gives 200.
        this.center = new Vector2(minX + this.getWidth() / 2, minY + this.getHeight() / 2);

        // pre-simulate so the path is already filled with smoke
        for(int k = 2000; k > 0; --k) {
            // spawn runs during this loop, so particles are already added to the level through
            // addToWorld while the emitter is being built.
            this.onFrame(1 / 60f);
        }
    }

    private void spawn() {
        PathParticle particle = ((PathParticle)particlePool.obtain());
        this.particles.add(particle);
        this.level.addToWorld(particle);
        
        particle.placeAt(this.path.get(0));
        particle.aimAt(this.path.get(1));
        particle.pathIndex = 1;
    }
    
    @Override
    public void onFrame(float delta) {
        super.onFrame(delta);

        // The timer starts at 0, so the first frame spawns immediately.
        if((this.spawnTimer -= delta) < 0) {

            this.spawnTimer = MathUtils.random(0.1f, 0.2f);
            spawn();
        }

        for(Iterator<PathParticle> it = this.particles.iterator(); it.hasNext();) {

            PathParticle particle = it.next();

            Vector2 v2 = particle.target;

            particle.moveBy(particle.pathVelocity.x * delta, particle.pathVelocity.y * delta);

            float dx = v2.x - particle.getX(), dy = v2.y - particle.getY();

            // target passed on either axis
            if((particle.pathVelocity.x < 0 && dx > 0) ||
                    (particle.pathVelocity.x > 0 && dx < 0) ||
                    (particle.pathVelocity.y > 0 && dy < 0) ||
                    (particle.pathVelocity.y < 0 && dy > 0)) {

                // pathIndex reaching path.size means the last point was passed.
                if(++particle.pathIndex == this.path.size) {
                    // Finished particles are gathered here and removed after the loop, so
                    // particles is not modified while it is being iterated.
                    this.finished.add(particle);
                    particle.release();
                } else particle.aimAt(this.path.get(particle.pathIndex));
            }
        }
        if(this.finished.size > 0) {
            
            for(Iterator<PathParticle> f = this.finished.iterator(); f.hasNext();) {

                PathParticle t = f.next();
                this.particles.removeValue(t, true);
            }
            
            this.finished.clear();
        }
    }

    public Vector2 getCenter() {
        return this.center;
    }

    /**
     * Released particles are no longer in particles, so fading smoke never counts as overlapping.
     */
    public boolean smokeOverlaps(PhysicsActor actor) {
        for(Iterator<PathParticle> it = this.particles.iterator(); it.hasNext();) {
            if(actor.overlaps(it.next())) return true;
        }
        return false;
    }
}
