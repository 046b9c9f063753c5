/*
 * A calendar-system date whose place on the timeline is its EPOCH_DAY field. Subclasses supply
 * field updates, unit addition and the chronology. This class builds equality, hashing, ordering,
 * text, queries and adjustment from the epoch day and the chronology. The minus, minusAmount and
 * withAdjuster overrides run the inherited arithmetic, then pass the result through the
 * chronology's ensureDate so callers get back an AbstractChronoDate.
 */
package unnamed;

import java.util.Comparator;

public abstract class AbstractChronoDate extends TemporalBase implements TemporalObject, DateAdjuster, Comparable<AbstractChronoDate> {
    public static final Comparator<AbstractChronoDate> comparator = new ChronoDateComparator();

    @Override
    public abstract AbstractChronoDate withField(DateTimeField field, long newValue);

    @Override
    public abstract AbstractChronoDate plusUnitAbstract(long amountToAdd, DateTimeUnit unit);

    public abstract DateChronology getChronology();

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this == other) {
            return true;
        }
        if (other instanceof AbstractChronoDate) {
            // Two dates are equal only when compareTo returns 0, which means the same epoch day
            // and chronologies that compare as equal.
            return compareTo((AbstractChronoDate) other) != 0 ? false : result;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long epochDay = toEpochDay();
        // Folds the 64-bit epoch day into an int by XOR of its high and low halves; for epoch day
        // 1 that gives 1.
        return getChronology().hashCode() ^ (int) (epochDay ^ epochDay >>> 32);
    }

    @Override
    public String toString() {
        long yearOfEra = getLong(StandardField.YEAR_OF_ERA);
        long monthOfYear = getLong(StandardField.MONTH_OF_YEAR);
        long dayOfMonth = getLong(StandardField.DAY_OF_MONTH);
        // Month and day get a leading zero below 10, but year of era does not; month 3, day 5
        // prints as -03-05.
        return new StringBuilder(30).append(getChronology().toString()).append(" ").append(getEra()).append(" ")
                .append(yearOfEra).append(monthOfYear < 10L ? "-0" : "-").append(monthOfYear)
                .append(dayOfMonth >= 10L ? "-" : "-0").append(dayOfMonth).toString();
    }

    @Override
    public int compareTo(AbstractChronoDate other) {
        int result = MathUtils.compareLongs(toEpochDay(), other.toEpochDay());
        // Ordered by timeline first; only dates on the same day are ordered by chronology.
        return result == 0 ? getChronology().compareTo(other.getChronology()) : result;
    }

    public DateEra getEra() {
        return getChronology().eraOf(get(StandardField.ERA));
    }

    @Override
    public boolean isSupported(DateTimeField field) {
        if (field instanceof StandardField) {
            // Among standard fields only the date-based ones are supported, so time fields return
            // false.
            return field.isDateBased();
        } else {
            return field != null ? field.isSupportedBy(this) : false;
        }
    }

    @Override
    public <R> R query(DataFactory<R> query) {
        if (query == DateQueries.chronologyQuery()) {
            return (R) getChronology();
        } else if (query == DateQueries.precisionQuery()) {
            return (R) StandardUnit.DAYS;
        } else if (query == DateQueries.dateQuery()) {
            return (R) IsoDate.ofEpochDay(toEpochDay());
        } else if (query == DateQueries.zoneIdQuery() || query == DateQueries.zoneQuery()
                || query == DateQueries.offsetQuery() || query == DateQueries.localTimeQuery()) {
            // A date has no zone, offset or time of day, so these queries answer null.
            return null;
        } else {
            return super.query(query);
        }
    }

    public long toEpochDay() {
        return getLong(StandardField.EPOCH_DAY);
    }

    public AbstractChronoDate minusAmount(TimeAmount amount) {
        return getChronology().ensureDate(super.subtractAmount(amount));
    }

    @Override
    public AbstractChronoDate withAdjuster(DateAdjuster adjuster) {
        return getChronology().ensureDate(super.withAdjuster(adjuster));
    }

    public ChronoDateTimeBase<?> atTime(TimeOfDay time) {
        return ChronoDateTimeFactory.of(this, time);
    }

    @Override
    public AbstractChronoDate minus(long amountToSubtract, DateTimeUnit unit) {
        return getChronology().ensureDate(super.minus(amountToSubtract, unit));
    }

    public boolean isBefore(AbstractChronoDate other) {
        // Unlike compareTo, only the epoch day counts here, so same-day dates of different
        // chronologies are never before one another.
        return toEpochDay() < other.toEpochDay();
    }

    @Override
    public TemporalObject adjustInto(TemporalObject temporal) {
        // Copies only the epoch day, so the target lands on the same day in its own calendar
        // system.
        return temporal.withField(StandardField.EPOCH_DAY, toEpochDay());
    }
}
