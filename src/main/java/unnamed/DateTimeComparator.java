/*
 * Compares tFa values by the epoch day of their local date, and only on tied days by the d() value
 * of their local time.
 */
package unnamed;

import java.util.Comparator;

public class DateTimeComparator implements Comparator<tFa<?>> {

    @Override
    public int compare(tFa<?> o1, tFa<?> o2) {
        int result = zGa.goto_(o1.toLocalDate().toEpochDay(), o2.toLocalDate().toEpochDay());
        if (result == 0) {
            result = zGa.goto_(o1.toLocalTime().d(), o2.toLocalTime().d());
        }
        return result;
    }
}
