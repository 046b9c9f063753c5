/*
 * Looks up the distinct tags stored for a work spec id in the worktag table. The query is bound,
 * run and read into a list. The cursor is closed and the query released in finally, even if
 * reading fails.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class WorkTagDaoImpl implements WorkTagLookup {
    public final SqlDatabase database;
    public final InsertAdapter insertionAdapter;

    public WorkTagDaoImpl(SqlDatabase database) {
        this.database = database;
        this.insertionAdapter = new WorkTagInsertAdapter(this, database);
    }

    @Override
    public List<String> getTagsForWorkSpecId(String workSpecId) {
        SqlQuery query = SqlQuery.obtain("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id is bound as SQL NULL. Since = never matches NULL, the result is then empty.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        Cursor cursor = database.query(query);
        try {
            // Sized to the row count. Column 0 is tag, the only column selected.
            List<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
