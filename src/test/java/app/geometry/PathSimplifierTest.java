/*
 * Checks simplifyCoords on flat x,y int arrays with a tolerance: interior points on straight runs
 * are dropped, and corners and endpoints are kept.
 */
package app.geometry;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PathSimplifierTest {
    @Test
    public void straightRunsCollapseToTheirCorners() {
        assertArrayEquals(new int[] {0, 0, 4, 0, 4, 4},
                PathSimplifier.simplifyCoords(new int[] {0, 0, 2, 0, 4, 0, 4, 2, 4, 4}, 0.5f));
    }

    @Test
    public void zeroToleranceEndsOnACollinearRun() {
        // Even with tolerance 0, points lying exactly on the line are dropped, leaving only the
        // ends 0,0 and 3,3.
        assertArrayEquals(new int[] {0, 0, 3, 3},
                PathSimplifier.simplifyCoords(new int[] {0, 0, 1, 1, 2, 2, 3, 3}, 0f));
    }
}
