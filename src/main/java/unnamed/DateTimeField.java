/*
 * Contract for a date-time field: read its value from a temporal, write a new value into one, test
 * support, report value bounds, and resolve a map of field values.
 */
package unnamed;

import java.util.Map;

public interface DateTimeField {
	<R extends AdjustableDateTime> R adjustInto(R temporal, long newValue);

	DateTimeAccessor resolve(Map<DateTimeField, Long> fieldValues, DateTimeAccessor temporal, ResolveStyle resolverStyle);

	boolean isSupportedBy(DateTimeAccessor temporal);

	long getFrom(DateTimeAccessor temporal);

	ValueBounds rangeRefinedBy(DateTimeAccessor temporal);

	boolean isDateBased();

	boolean isTimeBased();

	ValueBounds range();
}
