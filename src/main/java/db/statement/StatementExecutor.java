package db.statement;

import androidx.room.h_2;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a single value to a shared statement and runs it.
 */
public abstract class StatementExecutor extends StatementBase {

    public StatementExecutor(h_2 db) {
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
            statement.p0();
        } finally {
            release(statement);
        }
    }
}
