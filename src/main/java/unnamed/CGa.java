/*
 * Maps HGa.b constants to switch case numbers: 1 for WEEK_BASED_YEARS and 2 for QUARTER_YEARS, 0
 * for every other constant.
 */
package unnamed;

public class CGa {
    public static final int[] $SwitchMap$unnamed$HGa$b = new int[HGa.b.values().length];

    static {
        // Each slot sits in its own try, so a constant missing at run time leaves its slot 0 and
        // class initialisation still succeeds.
        try {
            $SwitchMap$unnamed$HGa$b[HGa.b.WEEK_BASED_YEARS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$HGa$b[HGa.b.QUARTER_YEARS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
