package app.db;

import sqlite.SQLiteStatement2;

import android.database.sqlite.SQLiteStatement;

class SqliteStatement extends SqliteProgramBinder implements SQLiteStatement2 {
    /**
     * This is the same object the base binds and closes, typed as a statement for the execute
     * calls.
     */
    private final SQLiteStatement statement;

    SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }
}
