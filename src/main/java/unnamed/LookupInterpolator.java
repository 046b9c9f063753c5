package unnamed;

import android.view.animation.Interpolator;

/**
 * Partial {@link Interpolator} implementation which maps elapsed fraction
 * of the interpolation to interpolation fraction through array lookup
 * with linear interpolation for missing values
 */
public abstract class LookupInterpolator implements Interpolator {
    /** Values supplied */
    public final float[] values;
    /** Elapsed fraction step between two values */
    public final float step;

    /**
     * Constructor.
     *
     * @param values Values
     */
    public LookupInterpolator(float[] values) {
        this.values = values;
        // At least two values are needed. For example, 5 values give a step of 0.25.
        this.step = 1f / (this.values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // The ends are pinned to 0 and 1 whatever the table holds.
        if (input >= 1f) {
            return 1f;
        }

        if (input <= 0f) {
            return 0f;
        }

        // Calculate previous index
        int firstIdx = Math.min((int) ((values.length - 1) * input), values.length - 2);
        // Restore input value between [0, 1] using step
        float scaledValue = (input - firstIdx * step) / step;

        // With 5 values and an input of 0.6, firstIdx is 2 and the scaled value is (0.6 - 0.5) /
        // 0.25 = 0.4. The clamp to length - 2 keeps firstIdx + 1 in range.
        return values[firstIdx] + scaledValue * (values[firstIdx + 1] - values[firstIdx]);
    }
}
