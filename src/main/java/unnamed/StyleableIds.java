package unnamed;

import com.mitavik.mobile.bcr.R;

/**
 * The gallery's progress-bar attributes (res/values/attrs.xml, styleable TintedProgressBar) and
 * their indices.
 */
public final class StyleableIds {
    private StyleableIds() {
    }

    public static final int[] TintedProgressBar = R.styleable.TintedProgressBar;
    public static final int TintedProgressBar_indeterminateTint = R.styleable.TintedProgressBar_indeterminateTint;
    public static final int TintedProgressBar_indeterminateTintMode = R.styleable.TintedProgressBar_indeterminateTintMode;
}
