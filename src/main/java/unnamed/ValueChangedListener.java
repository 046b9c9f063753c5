/*
 * Receives a boolean value that changed, together with the key that names it.
 */
package unnamed;

public interface ValueChangedListener {
    void onValueChanged(String key, boolean enabled);
}
