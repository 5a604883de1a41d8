/*
 * Tests whether a point lies inside a polygon of added vertices by counting the edges crossed
 * along a vertical line and checking if the count is odd.
 */
package app.html;

import java.util.Vector;

final class PolygonRegion extends Region {
	private Vector vertices;
	
	PolygonRegion(String href, String target) {
		super(href, target);
		vertices = new Vector();
	}
	
	// --- public methods
	
	public final void addVertex(int x, int y) {
		IntPair vertex = new IntPair(x, y);
		vertices.addElement(vertex);
	}
	
	@Override
	public final boolean isHit(int xHit, int yHit, int docWidth, int index) {
		int numVertices = vertices.size();
		int intersectCount = 0;
		for (int i = 0; i < numVertices; i++) {
			IntPair vertex = (IntPair)vertices.elementAt(i);
			int x1 = vertex.x;
			int y1 = vertex.y;
			// The last vertex joins back to the first to close the polygon.
			if (i == (numVertices - 1))
				vertex = (IntPair)vertices.elementAt(0);
			else
				vertex = (IntPair)vertices.elementAt(i + 1);
			int x2 = vertex.x;
			int y2 = vertex.y;
			// The half-open x range counts a shared vertex once, and vertical edges are skipped.
			// Example: for the square (0,0)-(10,10) and point (5,5), only the y=0 edge has
			// intersect ≤ 5, so the count is 1 and the point is a hit.
			if (((xHit >= x1 && xHit < x2) || (xHit >= x2 && xHit < x1)) && x2 != x1) {
				int intersect = (((xHit - x1) * (y2 - y1)) / (x2 - x1)) + y1;
				if (intersect <= yHit)
					intersectCount++;
			}
		}
		
		// intersection count is odd
		if ((intersectCount & 1) == 1)
			return true;
		else
			return false;
	}
}
