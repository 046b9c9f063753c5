/*
 * Implements TypePolicy without declaring any members of its own.
 */
package unnamed;

public class EmptyTypePolicy implements TypePolicy {
}
