/*
 * Checks the static statement pool. A released statement is handed out again for a request whose
 * argument count fits, taking on the new SQL and count. A pool grown past fifteen entries is cut
 * back to its ten smallest capacities.
 */
package db.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class PooledStatementTest {
    @Before
    public void emptyPool() {
        // POOL is static and shared by the tests, so it is emptied before each one.
        PooledStatement.POOL.clear();
    }

    @Test
    public void releasedStatementIsReusedForASmallerOrEqualCount() {
        PooledStatement five = PooledStatement.obtain("select ?", 5);
        five.release();
        PooledStatement three = PooledStatement.obtain("select ?, ?, ?", 3);
        // Worked number: the capacity-5 statement serves a request for 3 arguments and leaves the
        // pool. Its SQL and count now describe the new request.
        assertSame(five, three);
        assertEquals("select ?, ?, ?", three.getSql());
        assertEquals(3, three.getArgCount());
        assertEquals(0, PooledStatement.POOL.size());
    }

    @Test
    public void poolAboveFifteenIsTrimmedToTheTenSmallest() {
        for (int capacity = 1; capacity <= 16; capacity++) {
            // Worked number: the sixteenth release takes the pool past fifteen entries, and it is
            // trimmed to capacities 1 to 10, so the largest key is 10.
            PooledStatement.obtain("", capacity).release();
        }
        assertEquals(10, PooledStatement.POOL.size());
        assertEquals(10, (int) PooledStatement.POOL.lastKey());
    }
}
