package unnamed;

/**
 * The camera's focus, as the auto-crop detection drives it.
 */
public interface FocusController {
    boolean isFocusReady();

    boolean isFocusFailed();

    void doAutoFocus(RelativePoint areaStart, RelativePoint areaEnd);
}
