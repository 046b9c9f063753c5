/*
 * Final subclass of CommonBase that adds no members of its own.
 */
package unnamed;

public final class CommonDefault extends CommonBase {
}
