/*
 * Pairs two endpoint vectors, held by reference so changing them moves the segment, with a
 * readable toString.
 */
package app.physics;

import com.badlogic.gdx.math.Vector2;

public class LineSegment {
	public Vector2 p1, p2;
	private Vector2 tmp = new Vector2();
	
	public LineSegment(Vector2 p1, Vector2 p2) {
		this.p1 = p1;
		this.p2 = p2;
	}
	
	@Override
	public String toString()
	{
		return "Line [p1=" + p1 + ", p2=" + p2 + "]";
	}
}
