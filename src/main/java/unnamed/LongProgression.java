/*
 * Immutable progression of longs: the constructor validates the step and stores first, step and a
 * computed last, and iterator walks from first to last by step with a LongStepIterator.
 */
package unnamed;

/**
 * A progression of values of type `Long`.
 */
public class LongProgression implements Iterable<Long>, MappedMarker {

    /**
     * Shared holder with no members.
     */
    public static final Companion COMPANION = new Companion();
    public final long first;
    public final long last;
    public final long step;
    @Override
    public LongValueIterator iterator() {
        return new LongStepIterator(first,last,step);
    }

    /**
     * @return The first element in the progression.
     */
    public final long getFirst() {
        return first;
    }

    /**
     * @return The last element in the progression.
     */
    public final long getLast() {
        return last;
    }

    public LongProgression(long start, long endInclusive, long step) {
        super();

        if (step == 0L) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        }

        this.first = start;
        // last comes from ProgressionUtil.lastElement rather than straight from endInclusive;
        // getLast and iterator both use this stored value.
        this.last = ProgressionUtil.lastElement(start,endInclusive,step);
        this.step = step;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
