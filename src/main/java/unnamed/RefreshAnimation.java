/*
 * Animation that, on each frame, passes the interpolated time Android supplies to the
 * swipe-refresh layout's public_ method.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RefreshAnimation extends Animation {
    public final SwipeRefreshLayout layout;

    public RefreshAnimation(SwipeRefreshLayout swipeRefreshLayout) {
        this.layout = swipeRefreshLayout;
    }

    @Override
    public void applyTransformation(float f, Transformation transformation) {
        this.layout.public_(f);
    }
}
