/*
 * Tests whether a point falls inside a rectangle given by two corners, edges included.
 */
package app.html;

final class RectRegion extends Region {
	private int x1, y1, x2, y2;
	
	RectRegion(int x1, int y1, int x2, int y2, String href, String target) {
		super(href, target);		
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	// --- public methods
	
	@Override
	public final boolean isHit(int xHit, int yHit, int docWidth, int index) {
		// calculate dimensions
	    int x1Actual = x1;
	    int y1Actual = y1;
	    int x2Actual = x2;
	    int y2Actual = y2;
	    // A negative coordinate is a percentage, so x1 = -25 with docWidth 800 gives 200; y values
	    // scale by index instead.
	    if (x1 < 0)
	        x1Actual = (-docWidth * x1) / 100;
	    if (y1 < 0)
	        y1Actual = (-index * y1) / 100;
	   	if (x2 < 0)
	        x2Actual = (-docWidth * x2) / 100;
	    if (y2 < 0)
	        y2Actual = (-index * y2) / 100;
	    // The corners are swapped when needed so they may be given in either order.
	    if (x1Actual > x2Actual) {
	    	int temp = x1Actual;
	    	x1Actual =  x2Actual;
	    	x2Actual = temp;
	    }
	    if (y1Actual > y2Actual) {
	    	int temp = y1Actual;
	    	y1Actual =  y2Actual;
	    	y2Actual = temp;
	    }
	    if (xHit >= x1Actual && xHit <= x2Actual && yHit >= y1Actual && yHit <= y2Actual)
	    	return true;
	    else
	    	return false;
	}
}
