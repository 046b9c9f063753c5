/*
 * Singleton holding the float special values as static fields.
 */
package unnamed;

public final class FloatConstants {
    public static final FloatConstants INSTANCE;
    /**
     * 1e-45F rounds to the smallest positive subnormal float.
     */
    public static final float MIN_VALUE = 1e-45F;
    public static float MAX_VALUE;
    /**
     * Float division by zero yields the infinities and NaN rather than throwing.
     */
    public static final float POSITIVE_INFINITY = 1.0F / 0.0F;
    public static final float NEGATIVE_INFINITY = -1.0F / 0.0F;
    public static final float NaN = 0.0F / 0.0F;

    public final float getMaxValue() {
        return MAX_VALUE;
    }

    static {
        MAX_VALUE = Float.MAX_VALUE;
        INSTANCE = new FloatConstants();
        MAX_VALUE = Float.MAX_VALUE;
    }
}
