/*
 * Ignores its input and returns the owner's scanner's observeScanning Single, so each incoming
 * item is replaced by a scan observation.
 */
package unnamed;

public final class FilterFunction<T, R> implements Function<T, SingleSource<? extends R>> {
    public final MediaScannerModule owner;

    public FilterFunction(MediaScannerModule mediaScannerModule) {
        this.owner = mediaScannerModule;
    }

    @Override
    public final Single apply(Object value) {
        return MediaScannerModule.getScanner(this.owner).observeScanning();
    }
}
