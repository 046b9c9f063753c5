/*
 * Empty interface whose type parameter must be Comparable to itself or a supertype.
 */
package unnamed;

public interface Ordered<T extends Comparable<? super T>>
{
}
