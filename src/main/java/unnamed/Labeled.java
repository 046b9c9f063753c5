/*
 * Supplies a title and a description string for the implementing object.
 */
package unnamed;

public interface Labeled {
    String getTitle();

    String getDescription();
}
