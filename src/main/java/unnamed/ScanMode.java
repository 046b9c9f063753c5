/*
 * Enum with exactly two constants, SCAN and RESCAN.
 */
package unnamed;

public enum ScanMode {
    SCAN,
    RESCAN
}
