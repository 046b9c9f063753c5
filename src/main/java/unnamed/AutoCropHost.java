package unnamed;

/**
 * The screen that shows the auto-crop detection: the detected card outline (in preview pixels and
 * in overlay pixels) and the corner markers coloured by stability.
 */
public interface AutoCropHost extends StabilityCheck.Listener {
    void hideAutoCropHelp();

    void showAutoCropHelp(Quad cropQuad, Quad viewQuad);

    void updateStabilityRect(StabilityRect stable, StabilityRect unstable, StabilityRect stabilizing,
            StabilityRect problem);

    int getAutoCropWidth();

    int getAutoCropHeight();
}
