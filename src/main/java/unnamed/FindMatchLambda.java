package unnamed;

import java.util.List;

/**
 * Finds the first of the delimiters in a char sequence from a start index and
 * returns its index together with the length of the matched delimiter.
 */
@SuppressWarnings("all")
public final class FindMatchLambda extends LambdaBase implements BinaryFunction {
    public final List delimiters;

    public final boolean ignoreCase;

    /**
     * Returns null when no delimiter is found; otherwise returns the match index and the length of
     * the matched delimiter.
     */
    public final ValuePair<Integer, Integer> findAnyOf(CharSequence $receiver, int startIndex) {
        RuntimeChecks.checkParameterIsNotNull($receiver, "$receiver");
        ValuePair match = StringSearch.findAnyOf($receiver, this.delimiters, startIndex, this.ignoreCase, false);
        return match != null?Pairs.of(match.getFirst(), Integer.valueOf(((String)match.getSecond()).length())):null;
    }

    public FindMatchLambda(List delimiters, boolean ignoreCase) {
        super(2);
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // The second argument is the start index, taken from any Number.
        return this.findAnyOf((CharSequence)first, ((Number)second).intValue());
    }

}
