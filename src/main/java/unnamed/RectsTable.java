/*
 * Supplies the content URI and the creation SQL for a rects table of key/value text rows, each
 * tied to a row of data.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;

public final class RectsTable implements TableContract, RectsContract {

    public static Uri buildRectsUri(Context context) {
        String authority = BcrContentProvider.getAuthority(context);
        return Uri.parse("content://" + authority + "/content/rects");
    }

    public static void createRectsTable(SQLiteDatabase db) {
        // ON DELETE CASCADE removes a data row's rects rows only when SQLite foreign-key
        // enforcement is switched on for the connection.
        db.execSQL("CREATE TABLE rects (_id INTEGER PRIMARY KEY AUTOINCREMENT,data_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT,FOREIGN KEY (data_id) REFERENCES data(_id) ON DELETE CASCADE)");

        db.execSQL("CREATE INDEX rects_data_id_index ON rects(data_id)");
    }
}
