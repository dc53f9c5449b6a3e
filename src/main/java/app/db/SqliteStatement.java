/*
 * Adds execution to the binder for a platform SQLiteStatement: the same object goes to the
 * superclass for binding and is kept here for running, so values bound through the inherited
 * methods apply to the next execute, insert, update/delete or single-value query.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.sqlite.SQLiteStatement;

class SqliteStatement extends SqliteProgramBinder implements SupportSQLiteStatement {
    private final SQLiteStatement statement;

    SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
}
