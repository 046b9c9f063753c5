/*
 * Extends Yua with an int size() count.
 */
package unnamed;

public interface SizedSource<R> extends Yua<R> {
    int size();
}
