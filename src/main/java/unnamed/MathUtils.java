/*
 * Rounds an int up to a power of two: 5 gives 8.
 */
package unnamed;

public final class MathUtils {

    public static int nextPowerOfTwo(int value) {
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }

}
