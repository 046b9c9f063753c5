/*
 * Callback receiving two strings together through onPair.
 */
package unnamed;

public interface PairCallback {
    void onPair(String first, String second);
}
