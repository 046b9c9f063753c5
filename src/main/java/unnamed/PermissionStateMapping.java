/*
 * Lookup table from PermissionStatus ordinal to case numbers 1 to 3 for UNKNOWN, GRANTED and
 * DENIED; any other ordinal stays 0.
 */
package unnamed;

public final class PermissionStateMapping {
    public static final int[] $SwitchMap$unnamed$PermissionStatus = new int[PermissionStatus.values().length];

    static {
        $SwitchMap$unnamed$PermissionStatus[PermissionStatus.UNKNOWN.ordinal()] = 1;
        $SwitchMap$unnamed$PermissionStatus[PermissionStatus.GRANTED.ordinal()] = 2;
        $SwitchMap$unnamed$PermissionStatus[PermissionStatus.DENIED.ordinal()] = 3;
    }
}
