/*
 * Records SQL text and bound arguments in parallel arrays indexed from 1, then replays them onto
 * another program in bindTo. Instances are recycled through a static TreeMap keyed by capacity and
 * guarded by locking on the map itself. obtain takes the smallest pooled instance that is large
 * enough, or builds a new one. release puts an instance back and trims the pool.
 */
package db.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A query object that keeps its bound arguments so they can be replayed onto another program.
 * Released instances are pooled by capacity and handed out again by {@link #obtain(String, int)}.
 * <p>
 * Argument type codes: 1 null, 2 long, 3 double, 4 string, 5 blob.
 */
public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram, AutoCloseable {
    /**
     * Keyed by capacity, so releasing two instances of equal capacity keeps only the later one in
     * the pool.
     */
    static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();
    private volatile String sql;
    final int capacity;
    int bindCount;

    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    /**
     * Each array gets capacity + 1 slots because bind indexes start at 1; bindTo never reads slot
     * 0.
     */
    private PooledStatement(int capacity) {
        this.capacity = capacity;
        types = new int[capacity + 1];
        longs = new long[capacity + 1];
        doubles = new double[capacity + 1];
        strings = new String[capacity + 1];
        blobs = new byte[capacity + 1][];
    }

    public static PooledStatement obtain(String sql, int bindCount) {
        synchronized (POOL) {
            // ceilingEntry picks the smallest capacity at least bindCount: with pooled capacities
            // 2 and 8, a request for 3 gets the 8-slot instance with bindCount set to 3, so bindTo
            // replays only indexes 1 to 3.
            Map.Entry<Integer, PooledStatement> entry = POOL.ceilingEntry(bindCount);
            if (entry != null) {
                POOL.remove(entry.getKey());
                PooledStatement out = entry.getValue();
                out.init(sql, bindCount);
                return out;
            }
        }
        // Construction happens outside the lock; only access to the pool map needs it.
        PooledStatement statement = new PooledStatement(bindCount);
        statement.init(sql, bindCount);
        return statement;
    }

    private static void trimPool() {
        // Called only from release while the POOL lock is held. Once the pool exceeds 15 entries,
        // the largest capacities are dropped until 10 remain: at 16 entries, the 6 largest go.
        if (POOL.size() > 15) {
            int delCount = POOL.size() - 10;
            final Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
            while (delCount > 0) {
                iterator.next();
                iterator.remove();
                delCount--;
            }
        }
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return bindCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram binder) {
        // A type code of 0, left on an index never bound since construction, matches no case, so
        // that index is not bound on the target.
        for (int i = 1; i <= bindCount; i++) {
            switch (types[i]) {
                case 2:
                    binder.bindLong(i, longs[i]);
                    break;
                case 3:
                    binder.bindDouble(i, doubles[i]);
                    break;
                case 5:
                    binder.bindBlob(i, blobs[i]);
                    break;
                case 4:
                    binder.bindString(i, strings[i]);
                    break;
                case 1:
                    binder.bindNull(i);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void clearBindings() {
        // Every index goes back to null; longs and doubles keep their values, unused under code 1.
        Arrays.fill(types, 1);
        Arrays.fill(strings, null);
        Arrays.fill(blobs, null);
    }

    @Override
    public void close() {
    }

    // Used to initialize a pooled instance.
    void init(String sqlStatement, int bindCount) {
        this.sql = sqlStatement;
        this.bindCount = bindCount;
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    /**
     * After this call the instance may be handed to another obtain caller, so the releasing code
     * must not keep using it.
     */
    public void release() {
        synchronized (POOL) {
            POOL.put(capacity, this);
            trimPool();
        }
    }
}
