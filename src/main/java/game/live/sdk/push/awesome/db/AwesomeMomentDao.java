/*
 * SQLiteOpenHelper for the moment table. insert stores a new moment and writes back its row id,
 * update later adds the clip's file and sort key to that row, and getAll reads every row back into
 * AwesomeMomentInfo objects. Each call gets its database through the helper, which caches the open
 * connection.
 */
package game.live.sdk.push.awesome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The moment store: one SQLite table of AwesomeMomentInfo rows.
 */
public final class AwesomeMomentDao extends SQLiteOpenHelper {

    public AwesomeMomentDao(Context context) {
        super(context, "awesome_moment.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAll reads columns by position, so this column order must match its indexes 0 to 7.
        db.execSQL("CREATE TABLE moment (id INTEGER PRIMARY KEY AUTOINCREMENT, round_id TEXT, dir_path TEXT,"
                + " file_path TEXT, start_time INTEGER, type INTEGER, auto_trigger INTEGER, sort_key INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new moment and gives it its row id.
     */
    public void insert(AwesomeMomentInfo info) {
        ContentValues values = new ContentValues();
        values.put("round_id", info.roundId);
        values.put("dir_path", info.dirPath);
        values.put("start_time", info.startTime);
        values.put("type", info.type);
        values.put("auto_trigger", info.autoTrigger ? 1 : 0);
        // insert returns -1 when the row could not be written, and that value becomes info.id;
        // file_path and sort_key stay NULL until update runs.
        info.id = getWritableDatabase().insert("moment", null, values);
    }

    /**
     * Stores the clip of a moment: its file and sort key.
     */
    public void update(AwesomeMomentInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_path", info.filePath);
        values.put("sort_key", info.sortKey);
        // The row is matched on info.id, so the moment must have been inserted first; the other
        // columns are left as they are.
        getWritableDatabase().update("moment", values, "id = ?", new String[]{String.valueOf(info.id)});
    }

    public void delete(long id) {
        getWritableDatabase().delete("moment", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every stored moment, oldest first.
     */
    public List<AwesomeMomentInfo> getAll() {
        List<AwesomeMomentInfo> moments = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id returns rows in insertion order.
        try (Cursor cursor = getReadableDatabase().query("moment", null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                AwesomeMomentInfo info = new AwesomeMomentInfo();
                info.id = cursor.getLong(0);
                info.roundId = cursor.getString(1);
                info.dirPath = cursor.getString(2);
                info.filePath = cursor.getString(3);
                info.startTime = cursor.getLong(4);
                info.type = cursor.getInt(5);
                info.autoTrigger = cursor.getInt(6) != 0;
                info.sortKey = cursor.getLong(7);
                moments.add(info);
            }
        }
        return moments;
    }
}
