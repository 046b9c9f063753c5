/*
 * Fills a table from Month ordinal to a switch case number, where the numbering follows a fixed
 * order, not the calendar: February is 1 and December is 12.
 */
package unnamed;

/**
 * Case numbers for switch statements over {@link Month}, indexed by the month's ordinal.
 */
public class MonthSwitchMap {
	/**
	 * Sized to the enum's length, so every ordinal is a valid index; any slot not assigned stays
	 * 0, which matches no case.
	 */
	public static final int[] MONTH_CASES = new int[Month.values().length];

	static {
		// Each assignment has its own try, so a month constant missing at run time leaves just
		// that slot at 0 instead of failing class initialization.
		try {
			MONTH_CASES[Month.FEBRUARY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.APRIL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.JUNE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.SEPTEMBER.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.NOVEMBER.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.JANUARY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.MARCH.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.MAY.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.JULY.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.AUGUST.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.OCTOBER.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			MONTH_CASES[Month.DECEMBER.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
	}
}
