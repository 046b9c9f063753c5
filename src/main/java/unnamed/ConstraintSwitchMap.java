/*
 * Maps each NetworkType constant's ordinal to a fixed case number from 1 to 5, in the order
 * NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED, so a switch can branch on the number
 * instead of the enum.
 */
package unnamed;

public class ConstraintSwitchMap {
    /**
     * Sized to the enum's constant count; any ordinal without an entry stays 0.
     */
    public static final int[] $SwitchMap$unnamed$NetworkType = new int[NetworkType.values().length];

    // Constants missing at runtime are skipped.
    static {
        try {
            $SwitchMap$unnamed$NetworkType[NetworkType.NOT_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkType[NetworkType.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkType[NetworkType.UNMETERED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkType[NetworkType.NOT_ROAMING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$NetworkType[NetworkType.METERED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
