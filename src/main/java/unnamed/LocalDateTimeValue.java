/*
 * Pairs a date of some chronology with a time of day, delegating each query or change to whichever
 * half the field or unit belongs to. Any change returns a new value, or this same value when
 * nothing changed. Sub-day amounts go through plusTimeFields, which carries overflow into the
 * date; larger units and all other fields go to the date or to the chronology.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public final class LocalDateTimeValue<D extends rFa> extends tFa<D> implements IGa, KGa, Serializable {

    public final D date;
    public final MEa time;

    public LocalDateTimeValue(final D date, final MEa time) {
        zGa.else_(date, "date");
        zGa.else_(time, "time");
        this.date = date;
        this.time = time;
    }

    public static final long serialVersionUID = 4556003607393004514L;

    /**
     * Reads the date and then the time, the order writeExternal writes them, and joins them
     * through date.for__2.
     */
    public static tFa<?> readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        final rFa date = (rFa) in.readObject();
        final MEa time = (MEa) in.readObject();
        return date.for__2(time);
    }

    private Object writeReplace() {
        return new VFa((byte) 12, this);
    }

    /**
     * Only the date moves; the time of day is kept.
     */
    public final LocalDateTimeValue<D> plusDays(
        final long days
    ) {
        return withDateAndTime(this.date.if__2(days, BGa.DAYS), this.time);
    }

    public final LocalDateTimeValue<D> plusHours(
        final long hours
    ) {
        return this.plusTimeFields(this.date, hours, 0L, 0L, 0L);
    }

    public final LocalDateTimeValue<D> plusMinutes(final long minutes) {
        return this.plusTimeFields(this.date, 0L, minutes, 0L, 0L);
    }

    public final LocalDateTimeValue<D> plusNanos(
        final long nanosToAdd
    ) {
        return this.plusTimeFields(this.date, 0L, 0L, 0L, nanosToAdd);
    }

    public LocalDateTimeValue<D> plusSeconds(
        final long seconds
    ) {
        return this.plusTimeFields(this.date, 0L, 0L, seconds, 0L);
    }

    /**
     * A null field is not an AGa, so it reaches the null check and gives false. Other fields that
     * are not AGa decide for themselves through do__3.
     */
    @Override
    public boolean for_(
        final OGa field
    ) {
        if (field instanceof AGa) {
            return field.isDateBased() || field.isTimeBased();
        }
        return field != null && field.do__3(this);
    }

    /**
     * Time-based AGa fields are read from the time and all other AGa fields from the date. Fields
     * of other types compute their value from this whole value, and a null field throws
     * NullPointerException there.
     */
    @Override
    public long int_(final OGa field) {
        if (field instanceof AGa) {
            if (field.isTimeBased()) {
                return this.time.int_(field);
            } else {
                return this.date.int_(field);
            }
        } else {
            return field.for_(this);
        }
    }

    @Override
    public zFa<D> new_(final hFa zone) {
        return BFa.do__7(this, zone, null);
    }

    @Override
    public D toLocalDate() {
        return this.date;
    }

    @Override
    public MEa toLocalTime() {
        return this.time;
    }

    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeObject(this.date);
        out.writeObject(this.time);
    }

    @Override
    public IGa do__5(
        final KGa adjuster
    ) {
        return do__8(adjuster);
    }

    @Override
    public _Ga if__3(final OGa field) {
        if (field instanceof AGa) {
            return field.isTimeBased() ? this.time.if__3(field) : this.date.if__3(field);
        }

        return field.if__2(this);
    }

    @Override
    public int do__3(final OGa field) {
        if (field instanceof AGa) {
            return field.isTimeBased() ? this.time.do__3(field) : this.date.do__3(field);
        }

        // Fields other than AGa get their long value from int_ and convert it to int through their
        // range object.
        return this.if__3(field).do__3(this.int_(field), field);
    }

    @Override
    public IGa do__6(
        final OGa field,
        final long newValue
    ) {
        return do__9(field, newValue);
    }

    /**
     * A date replaces the date, a time replaces the time, and a whole LocalDateTimeValue goes
     * through the chronology. Any other adjuster adjusts this value itself, and its result must be
     * a LocalDateTimeValue or the cast throws ClassCastException.
     */
    @Override
    public LocalDateTimeValue<D> do__8(
        final KGa adjuster
    ) {
        // optimizations
        if (adjuster instanceof rFa) {
            return this.withDateAndTime((rFa) adjuster, this.time);
        } else if (adjuster instanceof MEa) {
            return this.withDateAndTime(this.date, (MEa) adjuster);
        } else if (adjuster instanceof LocalDateTimeValue) {
            return this.date
                .getChronology()
                .if__3((LocalDateTimeValue) adjuster);
        }

        return this
            .date
            .getChronology()
            .if__3((LocalDateTimeValue) adjuster.do__7(this));
    }

    public static <R extends rFa> LocalDateTimeValue<R> of(
        final R date,
        final MEa time
    ) {
        return new LocalDateTimeValue<>(date, time);
    }

    public final LocalDateTimeValue<D> withDateAndTime(
        final IGa date,
        final MEa time
    ) {
        // Only identical objects short-cut to this; equal but distinct date or time objects still
        // produce a new instance.
        if (this.date == date && this.time == time) {
            return this;
        }
        // The new date is passed through this date's chronology before the unchecked cast to D.
        final D newDate = (D) this.date.getChronology().do__2(date);
        return new LocalDateTimeValue<>(newDate, time);
    }

    @Override
    public LocalDateTimeValue<D> if__2(
        final long amountToAdd,
        final YGa unit
    ) {
        if (unit instanceof BGa) {
            final BGa f = (BGa) unit;
            switch (f) {
                case NANOS:
                    return plusNanos(amountToAdd);
                case MICROS:
                    // A day holds 86,400,000,000 microseconds. Whole days move the date, and the
                    // rest is turned into nanoseconds, e.g. 86,400,000,005 micros is one day plus
                    // 5,000 nanos.
                    return plusDays(amountToAdd / (24 * 60 * 60 * 1_000_000L))
                        .plusNanos((amountToAdd % (24 * 60 * 60 * 1_000_000L)) * 1_000L);
                case MILLIS:
                    // A day holds 86,400,000 milliseconds; the rest is multiplied by 1,000,000 to
                    // give nanoseconds.
                    return plusDays(amountToAdd / (24 * 60 * 60 * 1_000L))
                        .plusNanos((amountToAdd % (24 * 60 * 60 * 1_000L)) * 1_000_000L);
                case SECONDS:
                    return plusSeconds(amountToAdd);
                case MINUTES:
                    return plusMinutes(amountToAdd);
                case HOURS:
                    return plusHours(amountToAdd);
                case HALF_DAYS:
                    return plusDays(amountToAdd / 256L).plusHours((amountToAdd % 256L) * 12L);
                default:;
            }
            // Units of BGa not handled above go to the date unchanged, and the time of day stays
            // as it is.
            return
                this.withDateAndTime(
                    this.date.if__2(amountToAdd, unit),
                    this.time
                );
        }

        // Units of other types add themselves to this value; the result then goes through the
        // chronology.
        return this
            .date
            .getChronology()
            .if__3(
                unit.do__2(
                    this,
                    amountToAdd
                )
            );
    }

    @Override
    public LocalDateTimeValue<D> do__9(
        final OGa field,
        final long newValue
    ) {
        // Time-based AGa fields change only the time and other AGa fields only the date; fields of
        // other types set themselves through the chronology.
        if (field instanceof AGa) {
            final AGa f = (AGa) field;
            if (f.isTimeBased()) {
                return
                    this.withDateAndTime(
                        this.date,
                        this.time.do__6(
                            field,
                            newValue
                        )
                    );
            }

            return
                this.withDateAndTime(
                    this.date.do__6(field, newValue),
                    this.time
                );
        }

        return
            this.date.getChronology()
                .if__3(
                    field.do__4(
                        this,
                        newValue
                    )
                );
    }

    public final LocalDateTimeValue<D> plusTimeFields(
        final D date,
        final long hours,
        final long minutes,
        final long seconds,
        final long nanos
    ) {
        // ORing the four amounts gives zero only when each one is zero. The time is then kept, and
        // only the given date is applied.
        if ((hours | minutes | seconds | nanos) == 0) {
            return this.withDateAndTime(date, this.time);
        }
        // Each amount is split into whole days and a remainder in nanoseconds. For example hours =
        // 25 adds 25 / 24 = 1 day, and 25 % 24 = 1 hour becomes 3,600,000,000,000 ns in totNanos.
        long totDays = nanos / 86400000000000L + seconds / 86400L + minutes / 1440L + hours / 24L;
        final long totNanos =
            nanos % 86400000000000L
                + seconds % 86400L * 1000000000L
                + minutes % 1440L * 60000000000L
                + hours % 24L * 3600000000000L;
        final long curNoD = this.time.d();
        // The remainders are added to the current time of day, and whole days in that sum join
        // totDays; what is left becomes the new time of day.
        totDays += zGa.long_(totNanos + curNoD, 86400000000000L);
        final long newNoD = zGa.this__2(totNanos + curNoD, 86400000000000L);
        // Reusing the same time object when the time of day is unchanged lets withDateAndTime
        // return this if the date object is also the same.
        final MEa newTime = newNoD == curNoD ? this.time : MEa.a(newNoD);
        return
            this.withDateAndTime(
                date.if__2(totDays, BGa.DAYS),
                newTime
            );
    }

}
