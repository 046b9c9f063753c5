/*
 * Receives detection outputs, and separately an array of codes with an index.
 */
package unnamed;

public interface DetectionCallback {
    void onResult(DetectionOutput output);

    void onCodes(String[] codes, int index);
}
