package com.mitavik.mobile.bcr.licensing;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class FreeSavesManager {

    /**
     * This comparator runs in reverse: 1 means the first date is earlier. SecureStorage keeps its
     * first argument on 1, so it returns the earlier date. A non-null date beats null, and two
     * nulls compare equal.
     */
    private static class DataComparatorBefore implements Comparator<GregorianCalendar> {
        // return 1 if first is more early than second
        // return -1 if second is more early than first
        // return 0 if they are equals
        @Override
        public int compare(GregorianCalendar firstDate, GregorianCalendar secondDate) {
            int result = 0;

            if (firstDate != null || secondDate != null) {
                if (secondDate == null) {
                    result = 1;
                } else if (firstDate == null) {
                    result = -1;
                } else {
                    if (firstDate.before(secondDate)) {
                        result = 1;
                    } else if (secondDate.before(firstDate)) {
                        result = -1;
                    }
                }
            }

            return result;
        }
    }

    /**
     * This comparator runs in reverse: 1 means the first value is smaller, so
     * SecureStorage.getInteger returns the smaller copy. For example, 7 and 9 give 7.
     */
    private static class IntegerComparatorLess implements Comparator<Integer> {

        // return 1 if first value is lower than second
        // return -1 if first value is greater than second
        // return 0 if they are equals
        @Override
        public int compare(Integer firstNumber, Integer secondNumber) {
            if (firstNumber < secondNumber) {
                return 1;
            } else if (firstNumber > secondNumber) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Consumes one save. The first 10 saves draw on a one-time allowance. Once it reaches 0, saves
     * draw on a weekly counter keyed to a Monday week start.
     */
    public static void processFreeSave() {
        // free start (10 free cards)
        int freeCardsNumber = SecureStorage.getInstance().getInteger("com.mitavik.mobile.bcr.licensing.FREE_CARDS_NUMBER", 10,
                                                                     new IntegerComparatorLess());
        // Both stored copies are read and the smaller wins. A missing copy counts as 10.
        if (freeCardsNumber > 0) { // we decrease free cards (applies only once after installation)
            SecureStorage.getInstance().putInteger("com.mitavik.mobile.bcr.licensing.FREE_CARDS_NUMBER", freeCardsNumber-1);
        } else { // we will process the weekly free saves for the user:
            GregorianCalendar lastWeekDate = SecureStorage.getInstance().getDate("com.mitavik.mobile.bcr.licensing.LAST_WEEK_DATE",
                                                                                 null, new DataComparatorBefore());
            // we should check current week first:
            if (lastWeekDate == null) { // probably this is the first usage of new scheme
                lastWeekDate = getWeekStartDate(); // we assign current week date for counter
                SecureStorage.getInstance().putDate("com.mitavik.mobile.bcr.licensing.LAST_WEEK_DATE", lastWeekDate); // save it
                SecureStorage.getInstance().putInteger("com.mitavik.mobile.bcr.licensing.LAST_WEEK_COUNTER", 0); // reset counter
            } else {
                // check if current week is different from previous:
                GregorianCalendar currentDate = new GregorianCalendar();
                double nDays = subtract(currentDate, lastWeekDate); // how many days passed since last counter reset
                // The reset needs strictly more than 7 days since the stored Monday midnight.
                // Stored Monday 00:00 and now the next Monday 00:00 gives 7.0, so there is no
                // reset; one minute later, it resets.
                if (nDays > 7) { // this means new week, we need to reset counter
                    lastWeekDate = getWeekStartDate(); // we assign current week date for counter
                    SecureStorage.getInstance().putDate("com.mitavik.mobile.bcr.licensing.LAST_WEEK_DATE", lastWeekDate); // save it
                    SecureStorage.getInstance().putInteger("com.mitavik.mobile.bcr.licensing.LAST_WEEK_COUNTER", 0); // reset counter
                }
            }
            int leftSaves = SecureStorage.getInstance().getInteger("com.mitavik.mobile.bcr.licensing.LAST_WEEK_COUNTER", 0, new IntegerComparatorLess());
            // At 0 nothing is written. The failure is only logged, and the caller is not told.
            if (leftSaves > 0) { // user has free saves for this week
                SecureStorage.getInstance().putInteger("com.mitavik.mobile.bcr.licensing.LAST_WEEK_COUNTER", leftSaves-1); // save it
            } else {
                Logger.w("LicenseAssistant", new IllegalStateException("processFreeSave failed. Save is not available."));
            }
        }
    }

    /**
     * Returns fractional days from d2 to d1, e.g. 36 hours gives 1.5. The result is negative if d1
     * is earlier.
     */
    private static double subtract(GregorianCalendar d1, GregorianCalendar d2) {
        return (d1.getTimeInMillis() - d2.getTimeInMillis()) / (1000. * 60 * 60 * 24);
    }

    /**
     * Returns midnight, in the default time zone, of the Monday of the current week. Sunday
     * belongs to the week that began six days earlier.
     */
    private static GregorianCalendar getWeekStartDate() {
        GregorianCalendar currentDate = new GregorianCalendar();
        int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);
        int shift;
        if (currentDay == Calendar.SUNDAY) {
            shift = 6;
        } else {
            // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so Wednesday (4) moves back 2 days.
            shift = currentDay - 2; // the week starts on Monday
        }
        // add, unlike roll, carries across month and year boundaries.
        currentDate.add(Calendar.DAY_OF_YEAR, -shift);
        // drop the time of day:
        return new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
    }

}
