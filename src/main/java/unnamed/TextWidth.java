package unnamed;

/**
 * Declaration order matters: withoutStandalone needs each normal form at an even ordinal.
 */
public enum TextWidth {
    FULL,
    FULL_STANDALONE,
    SHORT,
    SHORT_STANDALONE,
    NARROW,
    NARROW_STANDALONE
    ;

    TextWidth() {
    }

    public TextWidth withoutStandalone() {
        // each standalone constant directly follows its normal form
        return TextWidth.values()[ordinal() & ~1];
    }
}
