package app.physics;

import com.badlogic.gdx.math.Rectangle;

/**
 * A quad-tree node that splits into two halves, either horizontally or vertically.
 * Long, thin nodes get children that subdivide further; other nodes get plain QuadTree children.
 */
public class SubdividingQuadNode extends QuadTree {
	/**
	 * Whether this quad tree was split horizontally to produce its children.
	 * If this is split vertically instead,
	 * this will be false.
	 */
	public boolean splitHorizontal;
	/**
	 * True when all of {@link #children} are either
	 * {@code null} or of the non-subdividing QuadTree class.
	 * This is computed when initChildren() is called.
	 */
	private boolean childrenAreLeaves;
	@Override
	protected int getIndex (final PhysicsActor hostIn){
		if (this.divided) { 
			if (this.splitHorizontal) {
				float middleX = this.bounds.x + this.bounds.width / 2;
				if (hostIn.getRight() < middleX) {	//left of middle
					return 0;
				}
				else if (hostIn.getLeft() > middleX) {	//right of middle
					return 1;
				}
			} else {
				float middleY = this.bounds.y + this.bounds.height / 2;
				if (hostIn.getTop() < middleY) {	//below middle
					return 0;
				}
				else if (hostIn.getBottom() > middleY) {	//above middle
					return 1;
				}
			}
		}
		// -1 means the node is not divided or the body does not fit wholly in one half.
		return -1;
	}

	public SubdividingQuadNode(final int pLevel, final float x, final float y, final float width, final float height) {
		super(pLevel, x, y, width, height);
	}
	
	@Override
	protected void initChildren() {
		// Float division by a zero height gives infinity, which counts as long and thin. If both
		// sides are zero the result is NaN, which fails both tests and gives leaf children.
		float widthHeightRatio = this.bounds.width / this.bounds.height;
		// A ratio of 4 or more, or 0.25 or less, counts as long and thin. For example, 400x100
		// gives 4 and gets subdividing children, while 300x100 gives 3 and gets plain QuadTree
		// children.
		if ((widthHeightRatio >= 4) || (widthHeightRatio <= 0.25f)) {
			this.children = new SubdividingQuadNode[2];	// long, thin area: children subdivide further
			this.childrenAreLeaves = false;
		}
		else {
			this.children = new QuadTree[2];
			this.childrenAreLeaves = true;
		}
	}
	
	@Override
	protected void split() {
		// Children are built only on the first split. Later calls just set divided again and keep
		// the existing children.
		if (this.children[0] == null) {
			if (this.childrenAreLeaves) {
				// The longer side is halved. A square node is cut across its height.
				if (this.bounds.width > this.bounds.height) {
					this.splitHorizontal = true;
					this.children[0] = new QuadTree(this.level+1, this.bounds.x, this.bounds.y, this.bounds.width / 2, this.bounds.height);
					this.children[1] = new QuadTree(this.level+1, this.bounds.x + this.bounds.width / 2, this.bounds.y, this.bounds.width / 2, this.bounds.height);
				} else {
					this.children[0] = new QuadTree(this.level+1, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height / 2);
					this.children[1] = new QuadTree(this.level+1, this.bounds.x, this.bounds.y + this.bounds.height / 2, this.bounds.width, this.bounds.height / 2);
				}
			} else {
				if (this.bounds.width > this.bounds.height) {
					//horizontal cuts
					this.splitHorizontal = true;
					this.children[0] = new SubdividingQuadNode(this.level+1, this.bounds.x, this.bounds.y, this.bounds.width / 2, this.bounds.height);
					this.children[1] = new SubdividingQuadNode(this.level+1, this.bounds.x + this.bounds.width / 2, this.bounds.y, this.bounds.width / 2, this.bounds.height);
				} else {	//vertical cuts
					this.splitHorizontal = false;
					this.children[0] = new SubdividingQuadNode(this.level+1, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height / 2);
					this.children[1] = new SubdividingQuadNode(this.level+1, this.bounds.x, this.bounds.y + this.bounds.height / 2, this.bounds.width, this.bounds.height / 2);
				}
			}
		}
		this.divided = true;
	}
}
