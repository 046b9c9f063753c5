/*
 * shouldKeep turns three flags into a decision for each constant: ALWAYS and EXCEEDS_PAD always
 * return true, NORMAL returns false only when matches and expandsFixed are both set, and NEVER and
 * NOT_NEGATIVE need expandsFixed and affectsPad both false.
 */
package unnamed;

public enum PaddingRule {
    NORMAL,
    ALWAYS,
    NEVER,
    NOT_NEGATIVE,
    EXCEEDS_PAD;

    public boolean shouldKeep(boolean matches, boolean expandsFixed, boolean affectsPad) {
        switch (this) {
            case ALWAYS:
            case EXCEEDS_PAD:
                return true;
            case NORMAL:
                return !matches || !expandsFixed;
            case NEVER:
            default:
                return !expandsFixed && !affectsPad;
        }
    }
}
