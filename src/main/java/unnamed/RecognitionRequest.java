package unnamed;

import android.net.Uri;

/**
 * What the recognition screen is asked to recognise: the image, the card side, where the image
 * came from and, when the camera found the card's outline, its crop edges.
 */
public class RecognitionRequest {

    /**
     * Where the image came from; the recognition screen goes back there when it is cancelled.
     */
    public enum StartedFrom {
        CAMERA,
        GALLERY,
        SHARED
    }

    private final Uri imageUri;
    private final CameraFacing cameraFacing;
    private final StartedFrom startedFrom;
    private final CropEdges cropEdges;

    public RecognitionRequest(Uri imageUri, CameraFacing cameraFacing, StartedFrom startedFrom, CropEdges cropEdges) {
        this.imageUri = imageUri;
        this.cameraFacing = cameraFacing;
        this.startedFrom = startedFrom;
        this.cropEdges = cropEdges;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    public StartedFrom getStartedFrom() {
        return startedFrom;
    }

    public CropEdges getCropEdges() {
        return cropEdges;
    }
}
