/*
 * Lookup table from each WireTypes.FieldType to a fixed case number, so code can switch on a field
 * type through its ordinal. The array is sized to the enum and filled once in the static
 * initializer. Any slot that is never assigned stays 0. Each assignment is wrapped on its own, so
 * a constant missing at run time raises a NoSuchFieldError that is swallowed. That slot then stays
 * 0 and class loading does not fail.
 */
package unnamed;

public class FieldTypeSwitchMap {
    /**
     * Indexed by FieldType.ordinal(). The values 1 to 18 name the case, and 0 means unmapped. For
     * example, DOUBLE always maps to 1 and ENUM to 18, whatever their ordinals are.
     */
    public static final int[] $SwitchMap$unnamed$WireTypes$FieldType = new int[WireTypes.FieldType.values().length];

    static {
        try {
            // Case numbers follow the order of these statements, not the enum's declaration order.
            // Reordering the enum changes only which slot holds a number, not the number stored.
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.DOUBLE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.FLOAT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.INT64.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.UINT64.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.INT32.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.FIXED64.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.FIXED32.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.BOOL.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.BYTES.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.UINT32.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.SFIXED32.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.SFIXED64.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.SINT32.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.SINT64.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.STRING.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.GROUP.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // GROUP and MESSAGE get distinct numbers, 16 and 17, so a switch over this table
            // treats them as separate cases.
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.MESSAGE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$WireTypes$FieldType[WireTypes.FieldType.ENUM.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
