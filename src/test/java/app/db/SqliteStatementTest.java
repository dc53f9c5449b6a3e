/*
 * Runs against an in-memory SQLite database that Robolectric provides, opened before each test
 * with a five-column table of integer, real, text, blob and a column left null. PooledStatement
 * records bindings by index with no database. bindTo then replays them onto a SqliteStatement that
 * wraps a compiled platform statement, and the tests read back the row or the query result to
 * check each binding kind and clearBindings. The last test runs StatementExecutor through an
 * anonymous RoomDatabase whose compileStatement returns a SqliteStatement.
 */
package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import db.statement.PooledStatement;
import db.statement.StatementExecutor;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteStatementTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        // A null path argument opens an in-memory database; it is closed after each test, so every
        // test starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table t (l integer, d real, s text, b blob, n text)");
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void pooledBindingsReplayIntoARealStatement() {
        // The second argument is the number of placeholders in the SQL, five here.
        PooledStatement query = PooledStatement.obtain("insert into t values (?, ?, ?, ?, ?)", 5);
        query.bindLong(1, 7);
        query.bindDouble(2, 1.5);
        query.bindString(3, "x");
        query.bindBlob(4, new byte[] {1, 2});
        query.bindNull(5);
        SqliteStatement statement = new SqliteStatement(db.compileStatement(query.getSql()));
        query.bindTo(statement);
        // executeInsert returns the new row id, which is 1 for the first row of the empty table.
        assertEquals(1, statement.executeInsert());
        query.release();

        try (Cursor c = db.rawQuery("select l, d, s, b, n from t", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getLong(0));
            assertEquals(1.5, c.getDouble(1), 0);
            assertEquals("x", c.getString(2));
            assertArrayEquals(new byte[] {1, 2}, c.getBlob(3));
            assertTrue(c.isNull(4));
        }
    }

    @Test
    public void clearedBindingsReplayAsNulls() {
        // Both placeholders are tested with "is null", so the count is 1, the single row inserted
        // below, only if clearBindings made both earlier values replay as nulls.
        PooledStatement query = PooledStatement.obtain("select count(*) from t where ? is null and ? is null", 2);
        query.bindString(1, "x");
        query.bindBlob(2, new byte[] {1});
        query.clearBindings();
        db.execSQL("insert into t (l) values (1)");
        SqliteStatement statement = new SqliteStatement(db.compileStatement(query.getSql()));
        query.bindTo(statement);
        assertEquals(1, statement.simpleQueryForLong());
    }

    @Test
    public void executorBindsAndRunsTheSharedStatement() throws Exception {
        // Only compileStatement matters here; it hands Room a SqliteStatement over the test
        // database, and the other overrides just let the subclass be built.
        RoomDatabase room = new RoomDatabase() {
            @Override
            public SupportSQLiteStatement compileStatement(String sql) {
                return new SqliteStatement(db.compileStatement(sql));
            }

            @Override
            protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
                return null;
            }

            @Override
            protected InvalidationTracker createInvalidationTracker() {
                return new InvalidationTracker(this, "t");
            }

            @Override
            public void clearAllTables() {
            }
        };
        // createQuery supplies the SQL, and bind fills its one placeholder from each execute
        // argument cast to String.
        StatementExecutor insert = new StatementExecutor(room) {
            @Override
            protected String createQuery() {
                return "insert into t (s) values (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object data) {
                statement.bindString(1, (String) data);
            }
        };
        // Room refuses to run statements on the main thread
        Executors.newSingleThreadExecutor().submit(() -> {
            insert.execute("a");
            insert.execute("b");
        }).get();
        // group_concat joins the s column with commas, so "a,b" shows both rows were inserted with
        // their own values.
        assertEquals("a,b", new SqliteStatement(db.compileStatement("select group_concat(s) from t")).simpleQueryForString());
    }
}
