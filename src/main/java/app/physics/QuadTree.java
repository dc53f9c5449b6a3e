/*
 * Spatial index that sorts PhysicsActor bounds into nested quadrants so collision candidates can
 * be gathered from a small area. insert pushes an actor down to the deepest quadrant that wholly
 * holds it. A node holding more than maxObjects actors splits and moves its fitting actors down,
 * until maxLevels is reached. retrieve walks the same path and collects every actor that could
 * touch the query. reset empties the tree but keeps child nodes for reuse, while clearAll also
 * discards them.
 */
package app.physics;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class QuadTree {
	protected int maxObjects = 5;
	protected int maxLevels = 5;
	public boolean divided = false;
	
	protected final int level;
	private final Array objects = new Array();
	protected final Rectangle bounds;
	
	protected QuadTree[] children;

	public QuadTree(int pLevel, float pX, float pY , float pW, float pH) {
		bounds = new Rectangle(pX, pY, pW, pH);
		level = pLevel;
		initChildren();
	}

	public void reset() {
		objects.clear();
		for (int i = 0; i < children.length; i++) {
			QuadTree t = children[i];
			if (t != null)
				t.reset();
		}
		divided = false;
	}
	
	public void clearAll() {
		reset();
		for (int i = 0; i < children.length; i++) {
			QuadTree t = children[i];
			if (t != null) {
				t.clearAll();
				children[i] = null;
			}
		}
	}

	/**
	 * Quadrants: 0 higher-Y right, 1 higher-Y left, 2 lower-Y left, 3 lower-Y right, matching
	 * split. Returns -1 when the node is undivided or the actor straddles or touches a midpoint.
	 * Example: bounds (0, 0, 100, 100) and an actor with left 60, bottom 55 give 0; left 40, right
	 * 60 gives -1.
	 */
	protected int getIndex(PhysicsActor pObject) {
		int index = -1;
		if (!divided) return index;

		float verticalMidpoint = bounds.getX() + bounds.getWidth() / 2;
		float horizontalMidpoint = bounds.getY() + bounds.getHeight() / 2;

		boolean topQuadrant = (pObject.getBottom() > horizontalMidpoint);
		boolean bottomQuadrant = (pObject.getTop() < horizontalMidpoint);
		
		boolean westQuadrant = pObject.getRight() < verticalMidpoint;
		if (westQuadrant) {
			if (topQuadrant) { // North
				index = 1;
			} else if (bottomQuadrant) { // South
				index = 2;
			}
		} else if (pObject.getLeft() > verticalMidpoint) {
			if (topQuadrant) {
				index = 0;
			} else if (bottomQuadrant) {
				index = 3;
			}
		}

		return index;		
	}
	
	protected void initChildren() {
		children = new QuadTree[4];
	}

	public void insert(PhysicsActor pObject) {
		if (divided) {
			int index = getIndex(pObject);

			if (index != -1) {
				children[index].insert(pObject);
				return;
			}
		}

		objects.add(pObject);

		if (objects.size > maxObjects && level < maxLevels) {
			if (!divided) {
				split();
			}

			// Actors that fit a quadrant move down; straddling ones stay here, so a node can keep
			// more than maxObjects.
			int i = 0;
			while (i < objects.size) {
				int index = getIndex((PhysicsActor) objects.get(i));
				if (index != -1) 
					children[index].insert((PhysicsActor) objects.removeIndex(i));
				else 
					i++;
			}
		}
	}

	/**
	 * Appends this node's actors after those found below; an actor straddling the midpoints
	 * searches all four children. The query actor itself can appear in the result.
	 */
	public Array retrieve(Array returnObjects, PhysicsActor pObject) {
		int index = getIndex(pObject);
		
		if (index != -1)
			children[index].retrieve(returnObjects, pObject);
		else if (divided) 
			for (int i = 0; i < children.length; i++) 
				children[i].retrieve(returnObjects, pObject);
		
		returnObjects.addAll(objects);

		return returnObjects;
	}

	protected void split() {
		if (children[0] == null) {
			
			// Sizes and origin are truncated to whole numbers; e.g. a width of 101 gives two
			// children 50 wide.
			int subWidth = (int) (bounds.getWidth() / 2);
			int subHeight = (int) (bounds.getHeight() / 2);
			int x = (int) bounds.getX();
			int y = (int) bounds.getY();

			children[0] = new QuadTree(level + 1, (x + subWidth), (y + subHeight), subWidth, subHeight);
			children[1] = new QuadTree(level + 1, x, (y + subHeight), subWidth, subHeight);
			children[2] = new QuadTree(level + 1, x, y, subWidth, subHeight);
			children[3] = new QuadTree(level + 1, (x + subWidth), y, subWidth, subHeight);
		}
		divided = true;
	}

}
