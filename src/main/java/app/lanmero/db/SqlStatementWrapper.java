/*
 * Adds execution to the bind wrapper: f0 runs an insert and returns the new row id, or -1 on
 * failure, and m returns how many rows an update or delete changed.
 */
package app.lanmero.db;

import android.database.sqlite.SQLiteStatement;

import n0.k_2;

class SqlStatementWrapper extends SqlProgramWrapper implements k_2 {
    private final SQLiteStatement statement;

    SqlStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long f0() {
        return statement.executeInsert();
    }

    @Override
    public int m() {
        return statement.executeUpdateDelete();
    }
}
