/*
 * Shortens a polyline given as flat x,y integer pairs by recursive splitting: simplify finds the
 * interior point farthest from the chord between the first and last points and splits there when
 * that distance exceeds the tolerance, otherwise keeping only the first point. simplifyCoords
 * turns the array into points in a shared static list, runs simplify and then puts back the final
 * end point, which simplify leaves out. Because that list is static, calls to simplifyCoords must
 * not overlap.
 */
package app.geometry;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PathSimplifier {
	
	private static class Point {
		public Point(Point point) {
			x = point.x;
			y = point.y;
		}
		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public float x;
		public float y;
		
		@Override
		public Point clone() {
			return new Point(this);
		}
		
		@Override
		public String toString() {
			return "CPoint [x: " + x + " , y: " + y + "]";
		}
		
	}
	
	private static ArrayList<Point> points = new ArrayList<Point>();
	
	// Recursive line simplification; the returned list never contains the last input point.
	public static ArrayList simplify(List<Point> points, float tolerance) {
		
		// An empty list fails here at get(0), and simplifyCoords fails the same way on an empty
		// array.
		if(points.size() <= 2) {
			ArrayList<Point> result = new ArrayList<Point>();
			result.add(points.get(0));
			 return result;
		 }
		
		ArrayList foundPoints = new ArrayList();
		
		Line line = new Line(points.get(0), points.get(points.size() - 1));
		
		int indexOfActive = 0;
		float activeDistance = 0.0f;
		
		// Only interior points are scanned, and the strict comparison keeps the earliest index on
		// ties.
		for(int i = 1; i <= points.size() - 2; i++) {
			float tempDistance = line.distanceTo(points.get(i));
			if(tempDistance > activeDistance) {
				activeDistance = tempDistance;
				indexOfActive = i;
			}
		}
		if(activeDistance > tolerance) {
			// Both sublists include the split point, but each returned list drops its own last
			// point, so that point appears once; five points split at index 2 yield at most points
			// 0,1 then 2,3.
			foundPoints.addAll(simplify(points.subList(0, indexOfActive + 1), tolerance));
			foundPoints.addAll(simplify(points.subList(indexOfActive, points.size()), tolerance));
			return foundPoints;
		} else {
			ArrayList result = new ArrayList();
			result.add(points.get(0));
			return result;
		}
	}
	
	
	public static int[] simplifyCoords(int coords[], float tolerance) {
		points.clear();
		// coords must hold an even count, since each step reads i and i+1.
		for(int i = 0; i < coords.length; i+=2)
			points.add(new Point(coords[i], coords[i+1]));
		// The static field is replaced by the returned list, which the next call clears in turn.
		points = simplify(points, tolerance);
		int[] result = null;
		// Append the original end point unless it is already the last kept point
		if(points.get(points.size() - 1).x == coords[coords.length - 2] && points.get(points.size() - 1).y == coords[coords.length - 1]) {
			result = new int[points.size() * 2];
		} else
		{
			// Example: coords {0,0, 5,1, 10,0} with tolerance 2 leave only (0,0), because (5,1)
			// lies 1 from the chord, so (10,0) is appended and the result is {0,0,10,0}.
			result = new int[points.size() * 2 + 2];
			result[points.size() * 2] = coords[coords.length - 2];
			result[points.size() * 2 + 1] = coords[coords.length - 1];
		}
		for(int i = 0; i < points.size(); i++) {
			result[i*2] = (int) points.get(i).x;
			result[i*2 + 1] = (int) points.get(i).y;
		}
		
		return result;
	}
	
	private static class Line {
		private Point p1;
		private Point p2;
		
		public Line(Point p1, Point p2) {
			this.p1 = p1;
			this.p2 = p2;
		}
		
		// Smallest of the distance to the infinite line and the distances to both end points
		public float distanceTo(Point p) {
			Array<Float> distances = new Array<Float>();
			
			float k1;
			
			// Vertical line: approximate with a very steep slope
			if(p2.x - p1.x == 0.0f) {
				// Coincident end points also land here and take the negative slope, as their y
				// difference is not above zero.
				if(p2.y - p1.y > 0) k1 = 999999.0f;
				else k1 = -999999.0f;
			} else
				k1 = (p2.y - p1.y) / (p2.x - p1.x);
			float b1 = p1.y - k1 * p1.x;
			
			// Perpendicular distance from p to y = k1·x + b1, computed as |y − k1·x − b1| /
			// sqrt(k1² + 1).
			float distance1d = (float) (Math.abs(p.y - (k1 * p.x) - b1) / Math.sqrt(Math.pow(k1, 2) + 1));
			distances.add(distance1d);
			
			float distance2d = (float) Math.sqrt(Math.pow(p.x - p1.x, 2) + Math.pow(p.y - p1.y, 2));
			distances.add(distance2d);
			
			float distance3d = (float) Math.sqrt(Math.pow(p.x - p2.x, 2) + Math.pow(p.y - p2.y, 2));
			distances.add(distance3d);
			
			Iterator<Float> iterator = distances.iterator();
			float min = Float.POSITIVE_INFINITY;
			while(iterator.hasNext()) {
				float distance = iterator.next();
				if(distance < min) min = distance;
			}
			return min;
			
		}
		
		@Override
		public String toString() {
			return "Line [p1=" + p1 + ", p2=" + p2 + "]";
		}
		
	}

}
