/*
 * Reads and writes the two tables through the shared connection. saveSticker and saveCollection
 * first look up whether a matching row exists. They then update it or insert a new one inside a
 * transaction, and return false if the write throws. getCollections rebuilds items from the JSON
 * kept in col_content, newest first, and deleteCollection removes rows by id.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanmero.view.stickers.Sticker;
import com.lanmero.view.stickers.Stickers;

import app.model2.CollectionItem;

import java.util.ArrayList;

public class StoreDao extends LightxDatabaseHelper {

    public boolean saveSticker(Stickers stickers, int type) {

        boolean hasRecord = false;
        ArrayList<Sticker> stickerList = stickers.getStickers();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // Looks for a store row with this product id, this type and entity 0; the cursor only
            // tells whether such a row exists and is closed in finally.
            cursor = database.rawQuery(
                    "SELECT * FROM store" + " WHERE "
                            + "col_id" + "=?"
                            + " AND " + "col_type" + "=?"
                            + " AND " + "col_entity" + "=" + 0,
                    new String[]{String.valueOf(stickers.getProductId()), String.valueOf(type)});
            hasRecord = cursor.moveToFirst();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ContentValues cv = new ContentValues();
        // No col_content is set, so sticker rows carry only id, name, timestamp, type and entity.
        cv.put("col_timestamp", System.currentTimeMillis());
        cv.put("col_id", stickers.getProductId());
        cv.put("col_name", stickers.getDisplayName());
        cv.put("col_type", type);
        cv.put("col_entity", 0);

        database.beginTransaction();
        try {
            // An update changes only the columns in cv, while an insert on a key that already
            // exists would go through REPLACE and reset the other columns to their defaults.
            if (hasRecord)
                database.update("store", cv, "col_id=? AND col_type=? AND col_entity=0",
                        new String[]{String.valueOf(stickers.getProductId()), String.valueOf(type)});
            else
                database.insert("store", "col_id", cv);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The finally block still runs endTransaction without setTransactionSuccessful, so the
            // write is rolled back before false reaches the caller.
            return false;
        } finally {
            database.endTransaction();
        }

        stickers.setStickers(stickerList);
        // Reached only when the write did not throw; a rolled-back write returns false above.
        return true;
    }

    public boolean saveCollection(CollectionItem item) {

        boolean hasRecord = false;
        SQLiteDatabase database = getDatabase();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT * FROM collection" + " WHERE "
                            + "col_id" + "=?"
                            + " AND " + "col_entity" + "=" + 1,
                    new String[]{String.valueOf(item.getId())});
            // This lookup also requires col_entity 1, while the update below matches by id alone.
            hasRecord = cursor.moveToFirst();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ContentValues cv = new ContentValues();
        // The whole item is serialized with Gson, so its name, id and imgUrl end up in the JSON
        // under their SerializedName keys, which getCollections reads back.
        cv.put("col_content", new Gson().toJson(item));
        // Epoch milliseconds replace the CURRENT_TIMESTAMP default; getCollections sorts on this
        // column in descending order, so the latest save comes first.
        cv.put("col_timestamp", System.currentTimeMillis());
        cv.put("col_id", item.getId());
        cv.put("col_name", item.getName());
        cv.put("col_entity", 1);

        database.beginTransaction();
        try {
            if (hasRecord)
                database.update("collection", cv, "col_id=?", new String[]{String.valueOf(item.getId())});
            else
                database.insert("collection", "col_id", cv);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    public void deleteCollection(CollectionItem item) {

        SQLiteDatabase database = getDatabase();

        Cursor cursor = null;
        try {
            // A rawQuery cursor is lazy, so moveToFirst is what actually runs the DELETE, which
            // removes every row with this id.
            cursor = database.rawQuery(
                    "DELETE FROM collection" + " WHERE "
                            + "col_id" + "=?",
                    new String[]{String.valueOf(item.getId())});
            cursor.moveToFirst();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public ArrayList<CollectionItem> getCollections() {
        SQLiteDatabase database = getDatabase();
        ArrayList<CollectionItem> collections = new ArrayList<>();
        Cursor mCursor = null;
        try {
            mCursor = database.rawQuery(
                    "SELECT * FROM collection" + " WHERE "
                            + "col_entity" + "=" + 1 + " ORDER BY " + "col_timestamp" + " DESC",
                    null);

            // Rows whose content is null or empty are skipped. Any exception ends the loop, and
            // the items read so far are returned, so a failure yields a partial or empty list
            // rather than an error.
            while (mCursor.moveToNext()) {
                String content = mCursor.getString(mCursor.getColumnIndex("col_content"));
                if (!TextUtils.isEmpty(content))
                    collections.add(new Gson().fromJson(content, CollectionItem.class));
            }
        } catch (Exception ignore) {
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return collections;
    }

    public StoreDao(Context context) {
        super(context);
    }
}
