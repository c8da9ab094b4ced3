/*
 * Opens a version-1 SQLite database and creates two tables the first time it is created. The store
 * table is keyed by product id plus type, and the collection table by id alone. getDatabase hands
 * out one shared connection and reopens it if it has been closed.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LightxDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Static, so every helper instance, including each StoreDao, reuses the same open connection.
     */
    private static SQLiteDatabase database;

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen())
            database = this.getWritableDatabase();
        return database;
    }

    public LightxDatabaseHelper(Context context) {
        super(context, "LightxDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Store rows hold an id, name, timestamp, type, content and an entity flag that defaults
        // to 0. ON CONFLICT REPLACE on the (col_id, col_type) key means inserting a pair that
        // already exists overwrites that row instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS store ("
                + "col_id" + " INTEGER "
                + ", " + "col_name" + " TEXT "
                + ", " + "col_timestamp" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
                + ", " + "col_type" + " INTEGER"
                + ", " + "col_entity" + " INTEGER DEFAULT 0"
                + ", " + "col_content" + " TEXT"
                + ",PRIMARY" + " KEY(" + "'" + "col_id" + "'" + "," + "'" + "col_type" + "'" + ") ON CONFLICT REPLACE" + ")");
        // The user's collection (StoreDao.saveCollection / getCollections / deleteCollection): one
        // row per saved item, keyed by its id, the item itself as JSON in col_content.
        db.execSQL("CREATE TABLE IF NOT EXISTS collection ("
                + "col_id" + " TEXT "
                + ", " + "col_name" + " TEXT "
                + ", " + "col_timestamp" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
                + ", " + "col_entity" + " INTEGER DEFAULT 1"
                + ", " + "col_content" + " TEXT"
                + ",PRIMARY" + " KEY(" + "'" + "col_id" + "'" + ") ON CONFLICT REPLACE" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
