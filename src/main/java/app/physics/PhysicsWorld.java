/*
 * Keeps the list of physics bodies, steps the non-fixed ones that are in view, and separates each
 * body from the neighbours it overlaps. updateInView drives the per-frame pass: each moving body
 * runs its own simulate, then pushApart drags along the bodies it runs into. resolveBody is the
 * separation step. It takes up to four overlapping neighbours from the body's neighbor list and,
 * depending on whether their edges line up, backs the body out of one or more of them through
 * slideAgainstBody. Scratch vectors and the shared triangle array are reused across calls instead
 * of being allocated per step.
 */
package app.physics;

import collision.CollisionHelper;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class PhysicsWorld {
	private WorldScreen owner;
	private Array<PhysicsActor> bodies;
	/**
	 * Holds one Boolean fixed flag per body, at the same index as in bodies; addBody and
	 * removeBody keep the two lists in step.
	 */
	private Array flags;
	/**
	 * Length of each back-out step in slideAgainstBody: smaller values separate more finely but
	 * take more loop iterations.
	 */
	private float stepSize = 0.3f;
	private Vector2 step = new Vector2(), lastPos = new Vector2(), prevPos = new Vector2();
	private Vector2 savedVelocity = new Vector2(), tmpVelocity = new Vector2();
	/**
	 * Shared result buffer of sortByX and sortByY; each call overwrites it, so the caller must
	 * read the order before sorting again.
	 */
	private PhysicsActor[] triangle = new PhysicsActor[3];
	private LineSegment lineA = new LineSegment(new Vector2(), new Vector2());
	private LineSegment lineB = new LineSegment(new Vector2(), new Vector2());
	private Vector2 tmpA = new Vector2(), tmpB = new Vector2();
	private Polygon bounds = new Polygon();
	
	public PhysicsWorld(WorldScreen owner) {
		this.owner = owner;
		bodies = new Array();
		flags = new Array();
	}
	
	/**
	 * Edge 0 is top, 1 right, 2 bottom, 3 left. Aligned means the two values differ by
	 * strictly less than 2, so 1.5 passes and 2 fails. Any other edge value returns false.
	 */
	private boolean isEdgeAligned(PhysicsActor p, PhysicsActor o, int edge) {
		if (edge == 0) {
			float v = p.getTop() - o.getTop();
			// The two-sided test is the same as |v| < 2; e.g. tops of 10 and 11.5 give v = -1.5,
			// which counts as aligned.
			if ((v >= 0 && v < 2) || (v <= 0 && v > -2)) 
				return true;
		}
		else if (edge == 2) {
			float v = p.getBottom() - o.getBottom();
			if ((v >= 0 && v < 2) || (v <= 0 && v > -2)) 
				return true;
		}
		else if (edge == 3) {
			float v = p.getLeft() - o.getLeft();
			if ((v >= 0 && v < 2) || (v <= 0 && v > -2)) 
				return true;
		} else if (edge == 1) {
			float v = p.getRight() - o.getRight();
			if ((v >= 0 && v < 2) || (v <= 0 && v > -2)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Checks the first actor against each of the other two; those two are never compared with each
	 * other, so they can differ by up to just under 4.
	 */
	private boolean isEdgeAlignedWithBoth(PhysicsActor body, PhysicsActor a, PhysicsActor b, int edge) {
		return (isEdgeAligned(body, a, edge) && isEdgeAligned(body, b, edge));
	}
	
	/**
	 * For each actor in others that overlaps body, undoes body's last motion (velocity times dt)
	 * to see whether that separates them. If they still overlap, body is just put back. If they
	 * separate, body is put back and other is moved by velocity times dt, unless other is parented
	 * to body, and other.onTouch fires. For example, velocity (10, 0) with dt 0.1 moves other 1
	 * unit along x.
	 */
	private void pushApart(PhysicsActor body, Array others, float dt) {
		for (int i = 0; i < others.size; i++) {
			PhysicsActor other = (PhysicsActor) others.get(i);
			if (body.overlaps(other)) {
				tmpVelocity.set(body.velocity).scl(-1).scl(dt);
				body.translate(tmpVelocity);
				if (body.overlaps(other)) {
					tmpVelocity.scl(-1);
					body.translate(tmpVelocity);
				} else {
					tmpVelocity.scl(-1);
					body.translate(tmpVelocity);
					if (other.parent != body)
						other.translate(tmpVelocity);
					other.onTouch(body);
				}
				// Marks other's neighbour data as out of date whenever it overlapped, whether or
				// not it was moved.
				other.neighborsStale = true;
			}
		}
	}
	
	/**
	 * Resolves with bouncing on; the result is true when the contact was resolved as vertical.
	 */
	private boolean slideAgainst(PhysicsActor a, PhysicsActor b, float dt) {
		return slideAgainstBody(a, b, dt, true);
	}
	
	/**
	 * Backs a out of b against its velocity in stepSize steps, then decides which axis the contact
	 * was on. Only the back-out on the other axis is undone, so a keeps its separation on the
	 * contact axis and slides along it. Returns true for a vertical (Y axis) contact and false for
	 * a horizontal one.
	 */
	private boolean slideAgainstBody(PhysicsActor a, PhysicsActor b, float dt, boolean bounce) {
		a.onAttach(b);
		// Shape type 2 is sent to slideFallback instead of the step-out loop below.
		if (b.getShapeType() == 2) {
			if (a.isSimulated()) a.onOverlap(b);
			return slideFallback(a, b, dt, bounce);
		}
		
		lastPos.set(a.position);
		boolean slam = false;
		// A motionless body has no direction to back out along, so velocity is set to point from a
		// toward b and step, its reverse, points away from b. Example: a left of and above b gives
		// velocity (1, -1) and step of about (-0.21, 0.21).
		if (a.velocity.isZero()) {
			slam = true;
			if (a.getX() < b.getX())
				a.velocity.x = 1;
			else 
				a.velocity.x = -1;
			if (a.getY() > b.getY())
				a.velocity.y = -1;
			else
				a.velocity.y = 1;
		}
		step.set(a.velocity);
		step.scl(-1);
		// Step always has length stepSize, whatever the speed, and points opposite to velocity.
		step.nor().scl(stepSize);
    	
    	int c = 20000;
    	// The steps taken are summed here so the back-out can be undone on one axis only.
    	float sx = 0, sy = 0;
    	
    	// Move backwards until no longer overlapping
		while (b.overlaps(a)) {
			a.translate(step);
			sx += step.x; sy += step.y;
			// Give up after too many steps while not moving vertically
			if (c-- < 0 && a.velocity.y == 0)
				return true;
		}
		
		// Undo the last vertical step; if that overlaps again,
		// the contact is along the Y axis
		a.setY(a.getY() - step.y);
		boolean pushAgainstWall = b.overlaps(a);
		a.setY(a.getY() + step.y);
		// Vertical contact: the horizontal back-out is discarded, y velocity is reflected and
		// scaled by restitution (or zeroed), and y acceleration is cleared.
		if (pushAgainstWall) {
			a.setX(a.getX() - sx);
			if (bounce)
				a.setVelocityY(-a.velocity.y * a.restitution);
			else
				a.setVelocityY(0);
			a.acceleration.y = 0;
			// A positive step.y means a was pushed out toward +y, which is treated as landing: b
			// becomes a's parent and a stops simulating.
			if (step.y > 0) {
				a.setParentBody(b);
				a.setSimulated(false);
			}
		} else {
			// Horizontal contact: the vertical back-out is discarded and x velocity is reflected
			// with restitution or zeroed.
			a.setY(a.getY() - sy);
			if (bounce)
				a.setVelocityX(-a.velocity.x * a.restitution);
			else
				a.setVelocityX(0);
		}
		
		a.collideWith(b);

		// Clears the direction invented for a motionless body, so it stays motionless after the
		// collision.
		if (slam) 
			a.setVelocity(0, 0);
		return pushAgainstWall;
	}
	
	private boolean slideFallback(PhysicsActor a, PhysicsActor b, float dt, boolean bounce) {
		CollisionHelper.toPolygon(b);
		throw null;
	}
	
	/**
	 * Returns the shared triangle array ordered largest X, middle, smallest X; e.g. X values 5, 2,
	 * 9 for a, b, c give [c, a, b]. Strict comparisons keep the first of tied values at each end.
	 * With all three equal, the first actor fills both ends and the second is dropped.
	 */
	private PhysicsActor[] sortByX(PhysicsActor a, PhysicsActor b, PhysicsActor c) {
		triangle[0] = a;
		triangle[1] = b;
		triangle[2] = c;
		
		PhysicsActor p, t;
		float max = -Float.MAX_VALUE;
		p = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t.getX() > max) {
				max = t.getX();
				p = t;
			}
		}
		max = Float.MAX_VALUE;
		PhysicsActor q = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t.getX() < max) {
				max = t.getX();
				q = t;
			}
		}
		PhysicsActor r = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t != p && t != q)
				r = t;
		}
		
		triangle[0] = p;
		triangle[1] = r;
		triangle[2] = q;
		
		return triangle;
	}
	
	/**
	 * Same ordering by Y: largest Y first, smallest last, with the same tie behaviour as sortByX.
	 */
	private PhysicsActor[] sortByY(PhysicsActor a, PhysicsActor b, PhysicsActor c) {
		triangle[0] = a;
		triangle[1] = b;
		triangle[2] = c;
		
		PhysicsActor p, t;
		float max = -Float.MAX_VALUE;
		p = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t.getY() > max) {
				max = t.getY();
				p = t;
			}
		}
		max = Float.MAX_VALUE;
		PhysicsActor q = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t.getY() < max) {
				max = t.getY();
				q = t;
			}
		}
		PhysicsActor r = null;
		for (int i = 0; i < triangle.length; i++) {
			t = triangle[i];
			if (t != p && t != q)
				r = t;
		}
		
		triangle[0] = p;
		triangle[1] = r;
		triangle[2] = q;
		
		return triangle;
	}
	
	//----------------------------------------------------------------------------------------
	// Public API 
	//----------------------------------------------------------------------------------------
	public void addBody(PhysicsActor body, boolean fixed, Group group) {
		bodies.add(body);
		if (group != null)
			group.addActor(body);
		else 
			owner.addMainActor(body);
		flags.add(fixed);
	}
	
	/**
	 * Returns the first body in insertion order that contains the point, or null when none does.
	 */
	public PhysicsActor bodyAt(float x, float y) {
		for (int i = 0; i < bodies.size; i++) 
			if (bodies.get(i).containsPoint(x, y))
				return bodies.get(i);
		return null;
	}

	/**
	 * Get all bodies managed by the world.
	 */
	public Array<PhysicsActor> getBodies() {
		return bodies;
	}
	
	/**
	 * Before resolving, the body is made simulated, unparented and given gravity (0, 1), so
	 * slideAgainstBody can take simulation away again on landing. The earlier simulated state is
	 * kept so onStart fires only when the body goes from unsimulated to simulated.
	 */
	public void resolveBody(PhysicsActor body, float dt) {
		boolean simulated = body.isSimulated();
		body.setSimulated(true);
		body.setParentBody(null);
		body.setGravity(0, 1);
		
		PhysicsActor a = null, b = null, c = null, d = null;
		int count = 0;
		// Takes the first four overlapping neighbours in neighbour-list order; any further
		// overlaps are ignored in this call.
		for (int i = 0, s = body.neighbors.size; i < s; i++) {
			PhysicsActor neighbor = (PhysicsActor) body.neighbors.get(i);
			if (neighbor.overlaps(body)) {
				count++;
				if (count == 1) a = neighbor;
				else if (count == 2) b = neighbor;
				else if (count == 3) c = neighbor;
				else if (count == 4) d = neighbor;
				if (count == 4) break;
			}
		}

		// No overlap: a body that was at rest and is not moving up stays at rest if the point 3
		// units below either bottom corner is not free.
		if (a == null) {
			if (!body.wasSimulated() && body.velocity.y <= 0) {
				boolean one = body.isFreeAt(body.getLeft(), body.getBottom()-3);
				boolean two = body.isFreeAt(body.getRight(), body.getBottom()-3);
				if (!one || !two)
					body.setSimulated(false);
			}
		} else {
			boolean aligned = true;
			// One overlap: a false result means horizontal contact, which is reported as a bounce.
			if (b == null && c == null) {
				if (!slideAgainst(body, a, dt)) 
					body.onBounce(a);
			} else if (b != null && c == null) {
				// Two overlaps: finds an edge the body lies beyond on both neighbours, e.g. body X
				// past both right edges, then checks that those edges line up within 2 units, as
				// on a flat wall of two blocks.
				float x = body.getX();
				float y = body.getY();
				if (x > a.getRight() && x > b.getRight()) 
					aligned = isEdgeAligned(a, b, 1);
				else if (x < a.getLeft() && x < b.getLeft())
					aligned = isEdgeAligned(a, b, 3);
				else if (y > a.getTop() && y > b.getTop())
					aligned = isEdgeAligned(a, b, 0);
				else if (y < a.getBottom() && y < b.getBottom())
					aligned = isEdgeAligned(a, b, 2);
				else 
					aligned = false;
				
				// An aligned pair acts as one surface: resolve against a, and if b still overlaps,
				// rewind position, velocity, simulation and parent and resolve against b instead.
				if (aligned) {
					savedVelocity.set(body.velocity);
					prevPos.set(body.position);
					
					boolean collided = slideAgainst(body, a, dt);
					if (b.overlaps(body)) {
						body.setVelocityVec(savedVelocity);
						body.setPosition(prevPos.x, prevPos.y);
						body.setSimulated(true);
						body.setParentBody(null);
				
						boolean success = slideAgainst(body, b, dt);
						if (!success) 
							body.onBounce(b);
					} else if (!collided)
						body.onBounce(a);
					
				} else {
					// Unaligned pair: resolve against each in turn and bounce off each one that
					// gave horizontal contact.
					boolean first = slideAgainst(body, a, dt);
					boolean second = slideAgainst(body, b, dt);
					if (!first) 
						body.onBounce(a);
					if (!second)
						body.onBounce(b);
				}
			} else {
				// Three or more overlapping neighbours
				float x = body.getX();
				float y = body.getY();
				boolean alignedY;
				// alignedY tests a shared top or bottom edge and aligned tests a shared right or
				// left edge; when both hold, the aligned branch is taken.
				if (y > a.getTop() && y > b.getTop() && y > c.getTop()) 
					alignedY = isEdgeAlignedWithBoth(a, b, c, 0);
				else if (y < a.getBottom() && y < b.getBottom() && y < c.getBottom())
					alignedY = isEdgeAlignedWithBoth(a, b, c, 2);
				else
					alignedY = false;
				if (x > a.getRight() && x > b.getRight() && x > c.getRight()) 
					aligned = isEdgeAlignedWithBoth(a, b, c, 1);
				else if (x < a.getLeft() && x < b.getLeft() && x < c.getLeft())
					aligned = isEdgeAlignedWithBoth(a, b, c, 3);
				else 
					aligned = false;
				if (aligned) {
					savedVelocity.set(body.velocity);
					prevPos.set(body.position);
					// Neighbours sharing a vertical edge are stacked in Y, so the middle one is
					// tried first and the top or bottom one only if it still overlaps after that.
					PhysicsActor[] s = sortByY(a, b, c);
					PhysicsActor target = s[1], largest = s[0], smallest = s[2];
					boolean collided = slideAgainst(body, target, dt);
					if (largest.overlaps(body)) {
						body.setVelocityVec(savedVelocity);
						body.setPosition(prevPos.x, prevPos.y);
						// slideAgainst can clear simulation and set the parent on landing. The
						// rewind must undo both too.
						body.setSimulated(true);
						body.setParentBody(null);
						
						boolean success = slideAgainst(body, largest, dt);
						if (!success) 
							body.onBounce(largest);
					} else if (smallest.overlaps(body)) {
						body.setVelocityVec(savedVelocity);
						body.setPosition(prevPos.x, prevPos.y);
						body.setSimulated(true);
						body.setParentBody(null);
						
						boolean success = slideAgainst(body, smallest, dt);
						if (!success) 
							body.onBounce(smallest);
					} else if (!collided)
						body.onBounce(target);
					
					// A fourth overlap is resolved only while the body still moves and still
					// overlaps it, and no bounce is reported for it.
					if (d != null && (body.velocity.x != 0 || body.velocity.y != 0)) {
						if (d.overlaps(body))
							slideAgainst(body, d, dt);
					}
				} else if (alignedY) {
					savedVelocity.set(body.velocity);
					prevPos.set(body.position);
					
					// Neighbours sharing a top or bottom edge lie side by side, so they are
					// ordered by X instead.
					PhysicsActor[] s = sortByX(a, b, c);
					PhysicsActor target = s[1], largest = s[0], smallest = s[2];
					boolean collided = slideAgainst(body, target, dt);
					if (largest.overlaps(body)) {
						body.setVelocityVec(savedVelocity);
						body.setPosition(prevPos.x, prevPos.y);
						body.setSimulated(true);
						body.setParentBody(null);
						boolean success = slideAgainst(body, largest, dt);
						if (!success) 
							body.onBounce(largest);
					} else if (smallest.overlaps(body)) {
						body.setVelocityVec(savedVelocity);
						body.setPosition(prevPos.x, prevPos.y);
						body.setSimulated(true);
						body.setParentBody(null);
						boolean success = slideAgainst(body, smallest, dt);
						if (!success) 
							body.onBounce(smallest);
					} else if (!collided)
						body.onBounce(target);
					
					if (d != null && (body.velocity.x != 0 || body.velocity.y != 0)) {
						if (d.overlaps(body))
							slideAgainst(body, d, dt);
					}
				} else {
					// Not aligned: resolve against each neighbour in turn
					boolean first = slideAgainst(body, a, dt);
					// b, c and d are resolved only while the body keeps moving and still overlaps
					// them; onBounce fires only for those actually resolved whose result was
					// false.
					boolean second = false, third = false, fourth = false;
					boolean checkB, checkC, checkD = true;
					if (body.velocity.x != 0 || body.velocity.y != 0) {
						checkB = b.overlaps(body);
						if (checkB)
							second = slideAgainst(body, b, dt);
					} else 
						checkB = false;
					if (body.velocity.x != 0 || body.velocity.y != 0) {
						checkC = c.overlaps(body);
						if (checkC)
							third = slideAgainst(body, c, dt);
					} else 
						checkC = false;
					if (d != null) {
						if (body.velocity.x != 0 || body.velocity.y != 0) {
							checkD = d.overlaps(body);
							if (checkD)
								fourth = slideAgainst(body, d, dt);
						} else 
							checkD = false;
					} else
						checkD = false;
					if (!first) 
						body.onBounce(a);
					if (checkB && !second)
						body.onBounce(b);
					if (checkC && !third)
						body.onBounce(c);
					if (checkD && !fourth)
						body.onBounce(d);
				}

			}
		} // end a != null
		if (body.isSimulated() && !simulated) body.onStart();
	}
	
	public void pauseAll() {
		Iterator<PhysicsActor> i = bodies.iterator();
		while (i.hasNext())
			i.next().pause();
	}
	
	/**
	 * Detaches from the owner even when the body is not registered, and removes by identity at the
	 * same index from both lists so the flags stay matched.
	 */
	public void removeBody(PhysicsActor body) {
		owner.detachActor(body);
		int i = bodies.indexOf(body, true);
		if (i != -1) {
			bodies.removeIndex(i);
			flags.removeIndex(i);
		}
	}
	
	public void resumeAll() {
		Iterator<PhysicsActor> i = bodies.iterator();
		while (i.hasNext())
			i.next().resume();
	}
	
	/**
	 * Every body gets updateOffScreen with the view. Only non-fixed bodies inside the view run
	 * onFrame, simulate and then pushApart against updates, in that order, so the push uses the
	 * velocity just simulated.
	 */
	public void updateInView(float dt, Array updates, Rectangle v) {
		// The size is read once, so bodies added during the loop are not visited this frame.
		for (int i = 0, s = bodies.size; i < s; i++) {
			PhysicsActor e = bodies.get(i);
			e.updateOffScreen(v);
			
			if (!(Boolean) flags.get(i)) {
				if (owner.isInView(e, v)) {
					e.onFrame(dt);
					e.simulate(dt);
					pushApart(e, updates, dt);
				} 
			}
		}
	}
	
	/**
	 * True when any body contains the point, using the same scan as bodyAt.
	 */
	public boolean containsPoint(float x, float y) {
		for (int i = 0; i < bodies.size; i++)
			if (bodies.get(i).containsPoint(x, y))
				return true;
		return false;
	}
	

}
