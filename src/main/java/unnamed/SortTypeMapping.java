/*
 * Gives SortType constants their switch case numbers: 1 for BY_DATE and 2 for BY_NAME, while any
 * other constant keeps 0.
 */
package unnamed;

public final class SortTypeMapping {
    public static final int[] $SwitchMap$unnamed$SortType = new int[SortType.values().length];

    static {
        $SwitchMap$unnamed$SortType[SortType.BY_DATE.ordinal()] = 1;
        $SwitchMap$unnamed$SortType[SortType.BY_NAME.ordinal()] = 2;
    }
}
