package unnamed;

/**
 * Stand-in for the analytics events of the in-app camera (not served): records nothing.
 */
public final class CaptureEvents {
    private CaptureEvents() {
    }

    public static void photoReturned() {
    }
}
