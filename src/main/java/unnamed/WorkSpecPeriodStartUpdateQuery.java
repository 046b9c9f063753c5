/*
 * Reusable SQL statement that sets period_start_time on the one workspec row chosen by id; the new
 * time binds first, then the id.
 */
package unnamed;

public class WorkSpecPeriodStartUpdateQuery extends SharedSQLiteStatement {

    public final WorkSpecDaoImpl workSpecDao;

    public WorkSpecPeriodStartUpdateQuery(WorkSpecDaoImpl workSpecDao, RoomDatabase database) {
        super(database);
        this.workSpecDao = workSpecDao;
    }

    @Override
    public String createQuery() {
        return "UPDATE workspec SET period_start_time=? WHERE id=?";
    }
}
