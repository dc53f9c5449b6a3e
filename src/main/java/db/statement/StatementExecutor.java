package db.statement;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a single value to a shared statement and runs it.
 */
public abstract class StatementExecutor extends SharedSQLiteStatement {

    public StatementExecutor(RoomDatabase db) {
        super(db);
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object data);

    public final void execute(Object data) {
        // The statement is shared, and release sits in finally, so a failing bind or execution
        // still hands it back.
        final SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, data);
            // run the bound statement
            statement.execute();
        } finally {
            release(statement);
        }
    }
}
