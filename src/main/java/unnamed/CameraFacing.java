package unnamed;

/**
 * Which side of the card a capture is for: the front starts a new card, the back is added to the
 * card being edited.
 */
public enum CameraFacing {
    FRONT,
    BACK
}
