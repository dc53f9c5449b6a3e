/*
 * Adapts an Android platform SQLiteProgram to the androidx SupportSQLiteProgram interface by
 * forwarding every bind, clear and close call unchanged to the one wrapped program, so indexes and
 * values reach SQLite exactly as the caller gives them.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteProgram;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramBinder implements SupportSQLiteProgram, AutoCloseable {
    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        program.clearBindings();
    }

    @Override
    public void close() {
        // Closing releases the wrapped platform program, so no bind may follow on this binder.
        program.close();
    }
}
