/*
 * Adapts an SQLiteProgram to i_2: each indexed method passes its value straight to the matching
 * bind call, using SQLite's 1-based parameter numbers, and close releases the program.
 */
package app.lanmero.db;

import android.database.sqlite.SQLiteProgram;

import n0.i_2;

/**
 * Binds arguments to a compiled database program.
 */

class SqlProgramWrapper implements i_2 {

    /**
     * SqlStatementWrapper shares this reference for binding.
     */
    private final SQLiteProgram program;

    SqlProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void D(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void y(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void p(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void N(int index) {
        program.bindNull(index);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void k(int index, String s) {
        program.bindString(index, s);
    }
}
