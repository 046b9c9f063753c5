/*
 * Click handler that releases the camera controller of the CaptureView it was built with,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.mitavik.mobile.uicomponents.CaptureView;

public final class CaptureClickListener implements View.OnClickListener {
    public final CaptureView captureView;

    @Override
    public final void onClick(View view) {
        // The controller is fetched through CaptureView's static accessor at every click.
        CaptureView.getCameraController(captureView).release();
    }

    public CaptureClickListener(CaptureView captureView) {
        this.captureView = captureView;
    }
}
