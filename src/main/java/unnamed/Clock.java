/*
 * Reports the current wall-clock time as milliseconds since the Unix epoch.
 */
package unnamed;

public final class Clock {
    public final long now() {
        return System.currentTimeMillis();
    }
}
