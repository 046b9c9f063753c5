package unnamed;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;

/**
 * Once the card frame is laid out, sizes the card preview to fit the frame with the bitmap's
 * aspect ratio and shows the bitmap; then stops listening.
 */
public final class CardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final FrameLayout frame;
    private final ViewTreeObserver observer;
    private final PoorQualityActivity activity;
    private final Bitmap bitmap;

    public CardPreDrawListener(FrameLayout frame, ViewTreeObserver observer, PoorQualityActivity activity, Bitmap bitmap) {
        this.frame = frame;
        this.observer = observer;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public boolean onPreDraw() {
        // The observer taken before layout may have been replaced; remove from the live one.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            frame.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        ImageView imageView = (ImageView) activity.findCachedView(R.id.businessCardImagePreview);
        int width = frame.getWidth() - frame.getPaddingLeft() - frame.getPaddingRight();
        int height = frame.getHeight() - frame.getPaddingTop() - frame.getPaddingBottom();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (width > 0 && height > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            layoutParams.width = Math.round(bitmap.getWidth() * scale);
            layoutParams.height = Math.round(bitmap.getHeight() * scale);
            imageView.setLayoutParams(layoutParams);
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }
}
