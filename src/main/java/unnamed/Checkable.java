/*
 * Contract for objects that report a checked or unchecked boolean state.
 */
package unnamed;

public interface Checkable {

    boolean isChecked();
}
