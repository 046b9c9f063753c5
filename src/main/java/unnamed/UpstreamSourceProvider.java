package unnamed;

/**
 * Implemented by types that can hand out a ReactiveSource of T.
 */
public interface UpstreamSourceProvider<T> {

    /**
     * Returns the source
     *
     * @return source
     */
    ReactiveSource<T> getSource();
}
