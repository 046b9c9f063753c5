package unnamed;

/**
 * The check that a card held in front of the camera has stopped moving.
 */
public final class StabilityCheck {
    private StabilityCheck() {
    }

    public interface Listener {
        enum Problem {
            CANNOT_FOCUS
        }

        void onStabilityProblem(Problem problem);
    }
}
