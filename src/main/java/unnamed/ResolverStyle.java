/*
 * Three resolving modes; ordinal order is STRICT, SMART, LENIENT.
 */
package unnamed;

public enum ResolverStyle {
    STRICT,
    SMART,
    LENIENT;

    ResolverStyle() {
    }
}
